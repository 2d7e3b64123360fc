/*
 * GameException subclass with a no-argument constructor and one taking a message.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

public class LoadException extends GameException {
    public LoadException() {
    }

    public LoadException(String message) {
    }
}
