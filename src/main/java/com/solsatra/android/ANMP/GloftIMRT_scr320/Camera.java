/*
 * Layout constants computed once from GameEngine frame measurements, adjusted by fixed pixel
 * offsets, when the interface is first initialized. Later changes to those measurements are not
 * reflected.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

interface Camera
{
    public static final int hudX = GameEngine.getFrameWidth(8, 8, 5) + 10 + 40;
    public static final int hudY = GameEngine.getFrameHeight(8, 8, 5) + 10 + 14;
    public static final int hudAnchor = GameEngine.getFrameX(8, 8) - 5 - 35 + 8;
    public static final int hudFrame = GameEngine.getFrameY(8, 8) - 5 - 5;
    public static final int hudItem = GameEngine.getFrameX(8, 9) - 5 - 8;
    public static final int hudTicks = GameEngine.getFrameY(8, 9) - 5 - 5;
}
