/*
 * Sprite frames and coordinates taken from GameWorld queries with first argument 14; each cast to
 * short keeps only the low 16 bits.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

abstract interface SpriteConstants
{
  public static final short spriteAFrame = (short)GameWorld.getAnchorX(14, 3, 5);

  public static final short spriteBFrame = (short)GameWorld.getAnchorY(14, 4, 5);

  public static final short spriteCX = (short)GameWorld.getElementX(14, 3);

  public static final short spriteDX = (short)GameWorld.getElementX(14, 4);

  public static final short spriteCY = (short)GameWorld.getElementY(14, 3);

  public static final short spriteDY = (short)GameWorld.getElementY(14, 4);
}
