/*
 * Offset bounds from GameEngine. span works out to baseOffset minus offsetFor(20).
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

interface Updatable
{
    public static final int minOffset = -GameEngine.baseOffset;
    public static final int maxOffset = -GameEngine.offsetFor(20);
    public static final int span = Updatable.maxOffset - Updatable.minOffset;
}
