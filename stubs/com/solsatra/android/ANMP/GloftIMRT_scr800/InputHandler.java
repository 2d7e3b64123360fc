package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * STAND-IN for the in-game "more games" promotion service (an outside ad service that cannot be
 * had). Its two menu entries are reported as not available, and pointer events are ignored.
 */
final class InputHandler {

	/** The first "more games" menu entry: not available. */
	static boolean isFirstOptionAvailable() {
		return false;
	}

	/** The second "more games" menu entry: not available. */
	static boolean isSecondOptionAvailable() {
		return false;
	}

	static void pointerPressed(int x, int y) {
	}

	static void pointerReleased(int x, int y) {
	}

	static void pointerDragged(int x, int y) {
	}
}
