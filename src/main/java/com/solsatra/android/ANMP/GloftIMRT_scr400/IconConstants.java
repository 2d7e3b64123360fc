/*
 * Icon positions and sizes taken from GameWorld layout queries with first argument 6, computed
 * once when the interface is first used.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

abstract interface IconConstants
{
  public static final int iconOneX = GameWorld.getElementX(6, 0);

  public static final int iconOneY = GameWorld.getElementY(6, 0);

  public static final int iconOneWidth = GameWorld.getAnchorX(6, 0, 5);

  public static final int iconOneHeight = GameWorld.getAnchorY(6, 0, 5);

  public static final int iconTwoX = GameWorld.getElementX(6, 1);

  public static final int iconTwoY = GameWorld.getElementY(6, 1);

  /**
   * Uses the same call as iconOneWidth and iconOneHeight, so these hold the same values.
   */
  public static final int iconThreeWidth = GameWorld.getAnchorX(6, 0, 5);

  public static final int iconThreeHeight = GameWorld.getAnchorY(6, 0, 5);
}
