/*
 * Mutable static item width and height, starting at 24 by 19.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

final class SizeConstants {
	public static int itemWidth = 24;
	public static int itemHeight = 19;	
}
