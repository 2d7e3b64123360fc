/*
 * Empty class with no fields or methods.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr854;

class ReservedMarker {
}
