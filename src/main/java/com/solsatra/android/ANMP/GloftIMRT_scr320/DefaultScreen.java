/*
 * A GameException subtype whose string constructor discards the given message.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

public class DefaultScreen extends GameException
{
    public DefaultScreen() {
    }
    
    public DefaultScreen(final String s) {
    }
}
