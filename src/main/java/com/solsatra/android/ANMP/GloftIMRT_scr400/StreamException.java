/*
 * A checked exception with only the default constructor and no message.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

public class StreamException extends Exception
{
}
