/*
 * A checked exception that optionally carries a message for Exception.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

public class PlayerException extends Exception
{
    public PlayerException() {
    }
    
    public PlayerException(final String s) {
        super(s);
    }
}
