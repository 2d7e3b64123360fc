package com.solsatra.android.ANMP.GloftIMRT_scr400;

/**
 * Checked exception carrying no message; the String constructor keeps nothing.
 */
public class GameException extends Exception
{
  public GameException()
  {
  }

  public GameException(String n)
  {
  }
}
