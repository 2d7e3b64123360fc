/*
 * Holds two mutable static integer settings.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr854;

final class ConfigValues {

	public static int macerMultiplier = 24;
	public static int screenDivider = 19;
}
