package com.solsatra.android.ANMP.GloftIMRT_scr854;

public class GameException extends Exception {

    /**
     * Neither constructor passes anything to Exception, so getMessage() is null.
     */
    public GameException() {
    }

    public GameException(String message) {        
    }
}
