/*
 * A checked exception type that adds no fields or constructors.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

public class GameFailure extends Exception
{
}
