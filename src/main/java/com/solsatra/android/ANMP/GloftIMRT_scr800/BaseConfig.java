package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * Thrown by RecordStore when a store or a record cannot be opened, read or written.
 * Unchecked: the game's callers catch it where they care and declare it nowhere.
 */
public class BaseConfig extends RuntimeException {

	public BaseConfig() {
	}

	public BaseConfig(final String message) {
		super(message);
	}
}
