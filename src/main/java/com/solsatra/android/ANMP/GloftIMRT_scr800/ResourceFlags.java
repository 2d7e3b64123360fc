package com.solsatra.android.ANMP.GloftIMRT_scr800;

final class ResourceFlags {

	/**
	 * One per effect slot (Actor.effects, 35): whether its image may be loaded. All start enabled.
	 */
	public static boolean[] enabled = new boolean[35];

	static {
		for (int i = 0; i < enabled.length; i++) {
			enabled[i] = true;
		}
	}
}
