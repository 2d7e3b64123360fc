package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * STAND-IN for the "more games" promotion service's hold of the activity (an outside ad service
 * that cannot be had). Nothing sets it; SpriteInstance ignores it.
 */
final class GameEngine {

	static GameCore instance;
}
