package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * The values are computed once, from Game's values at the moment the interface is first
 * initialised.
 */
interface LayoutConstants {
	
	int minX = -Game.layoutMargin;

	int maxX = -Game.scaled(20);

	/**
	 * Equals layoutMargin - scaled(20).
	 */
	int span = maxX - minX;
}
