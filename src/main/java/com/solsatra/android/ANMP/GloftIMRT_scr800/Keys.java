package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * Key slot ids, as Game's key maps give them (getPressedKey).
 */
final class Keys {

	static final int pauseKey = 18;
	static final int menuKey = 19;
}
