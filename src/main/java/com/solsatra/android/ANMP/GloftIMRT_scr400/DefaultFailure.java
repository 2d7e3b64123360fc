/*
 * A GameBase subclass whose two constructors have empty bodies, so the String is not kept.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

public class DefaultFailure extends GameBase
{
  public DefaultFailure()
  {
  }

  public DefaultFailure(String t)
  {
  }
}
