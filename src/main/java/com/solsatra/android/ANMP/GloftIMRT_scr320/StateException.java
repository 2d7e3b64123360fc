/*
 * GameException subclass with a no-argument constructor and one taking a message.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

public class StateException extends GameException {
    public StateException() {
    }

    public StateException(String message) {
    }
}
