/*
 * Empty class with no members and no behavior of its own.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

class EmptyMarker {

}
