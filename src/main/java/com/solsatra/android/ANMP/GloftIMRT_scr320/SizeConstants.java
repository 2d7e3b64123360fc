/*
 * Box edges and sizes computed once from GameEngine frame measurements when the interface is first
 * used. stepX and stepY repeat the same calls as boxWidth and boxHeight.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

interface SizeConstants
{
    public static final int leftEdge = GameEngine.getFrameX(6, 0);
    public static final int topEdge = GameEngine.getFrameY(6, 0);
    public static final int boxWidth = GameEngine.getFrameWidth(6, 0, 5);
    public static final int boxHeight = GameEngine.getFrameHeight(6, 0, 5);
    public static final int rightEdge = GameEngine.getFrameX(6, 1);
    public static final int bottomEdge = GameEngine.getFrameY(6, 1);
    public static final int stepX = GameEngine.getFrameWidth(6, 0, 5);
    public static final int stepY = GameEngine.getFrameHeight(6, 0, 5);
}
