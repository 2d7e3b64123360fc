package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * The values are computed once, from Game's values at the moment the interface is first
 * initialised.
 */
interface LayoutConstants {
	
	/**
	 * The level timer gauge's hand starts at the bottom (-270 degrees) and ends just above the
	 * right (-20 degrees), passing left and top: the reveal branches of the gauge drawing grow
	 * in that order.
	 */
	int GAUGE_ANGLE_START = -Game.angle270;

	int GAUGE_ANGLE_END = -Game.angleToUnits(20);

	/**
	 * Equals angle270 - angleToUnits(20).
	 */
	int GAUGE_ANGLE_SPAN = GAUGE_ANGLE_END - GAUGE_ANGLE_START;
}
