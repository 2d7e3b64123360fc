/*
 * A checked exception whose message, if any, is passed to Exception.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

public class GameException extends Exception
{
  public GameException()
  {
  }

  public GameException(String n)
  {
    super(n);
  }
}
