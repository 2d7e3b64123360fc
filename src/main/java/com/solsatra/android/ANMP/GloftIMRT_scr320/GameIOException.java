package com.solsatra.android.ANMP.GloftIMRT_scr320;

import java.io.IOException;

public class GameIOException extends IOException {
    /**
     * Neither constructor passes a message on, so getMessage() returns null.
     */
    public GameIOException() {
    }

    public GameIOException(String message) {
    }
}
