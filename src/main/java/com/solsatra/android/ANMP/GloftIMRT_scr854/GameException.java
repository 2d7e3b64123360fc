/*
 * Checked exception that can carry an optional message.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr854;

public class GameException extends Exception {

    public GameException() {
    }

    public GameException(String message) {        
        super(message);
    }
}
