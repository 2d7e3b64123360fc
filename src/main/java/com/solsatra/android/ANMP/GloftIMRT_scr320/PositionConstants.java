/*
 * Label, title and footer coordinates computed once from GameEngine frame measurements plus fixed
 * offsets. The short casts truncate any value outside the 16-bit range.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

interface PositionConstants
{
    public static final short labelX = (short)(GameEngine.getFrameWidth(14, 3, 5) + 10);
    public static final short labelY = (short)(GameEngine.getFrameHeight(14, 4, 5) + 10);
    public static final short titleX = (short)(GameEngine.getFrameX(14, 3) - 5);
    public static final short titleY = (short)(GameEngine.getFrameX(14, 4) - 5);
    public static final short footerX = (short)(GameEngine.getFrameY(14, 3) - 5);
    public static final short footerY = (short)(GameEngine.getFrameY(14, 4) - 5);
}
