/*
 * Checked exception for application errors, with or without a message.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

public class AppException extends Exception {

	public AppException() {
		super();
	}

	public AppException(final String msg) {
		super(msg);
	}

}
