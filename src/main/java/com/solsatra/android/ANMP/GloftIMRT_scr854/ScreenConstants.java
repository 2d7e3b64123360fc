/*
 * Bounds built from GameWorld values, with span equal to baseOffset minus scale(20).
 */
package com.solsatra.android.ANMP.GloftIMRT_scr854;

interface ScreenConstants {
	static int minBound = -GameWorld.baseOffset;
	static int maxBound = -GameWorld.scale(20);
	static int span = maxBound - minBound;
}
