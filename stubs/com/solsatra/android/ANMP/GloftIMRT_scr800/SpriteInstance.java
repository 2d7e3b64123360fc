package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * STAND-IN for the set-up of the "more games" promotion service (an outside ad service that
 * cannot be had). It does nothing.
 */
final class SpriteInstance {

	static void prepareWithName(GameCore activity, Game game, int screenWidth, int screenHeight) {
	}
}
