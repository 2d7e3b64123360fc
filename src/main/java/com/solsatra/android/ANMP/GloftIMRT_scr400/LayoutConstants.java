/*
 * Offset bounds from negated MathUtil values, with offsetRange their difference.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

abstract interface LayoutConstants
{
  public static final int minOffset = -MathUtil.baseOffset;
  public static final int maxOffset = -MathUtil.scale(20);
  public static final int offsetRange = maxOffset - minOffset;
}
