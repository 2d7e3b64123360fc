/*
 * Three slot positions, each a GameWorld layout query plus a fixed pixel shift, computed once when
 * the interface is first used.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

abstract interface ButtonConstants
{
  public static final int slotOneX = GameWorld.getAnchorX(8, 8, 5) + 20;

  public static final int slotOneY = GameWorld.getAnchorY(8, 8, 5) + 10;

  public static final int slotTwoX = GameWorld.getElementX(8, 8) - 10;

  public static final int slotTwoY = GameWorld.getElementY(8, 8) - 5;

  public static final int slotThreeX = GameWorld.getElementX(8, 9) - 10;

  public static final int slotThreeY = GameWorld.getElementY(8, 9) - 5;
}
