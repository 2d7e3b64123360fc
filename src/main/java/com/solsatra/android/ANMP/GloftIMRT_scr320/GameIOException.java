/*
 * IOException subclass whose message constructor passes the text to IOException.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

import java.io.IOException;

public class GameIOException extends IOException {
    public GameIOException() {
    }

    public GameIOException(String message) {
        super(message);
    }
}
