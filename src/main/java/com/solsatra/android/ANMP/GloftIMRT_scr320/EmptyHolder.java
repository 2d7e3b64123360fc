/*
 * A class with no state or behavior beyond a no-argument constructor.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

class EmptyHolder
{
    EmptyHolder() {
    }
}
