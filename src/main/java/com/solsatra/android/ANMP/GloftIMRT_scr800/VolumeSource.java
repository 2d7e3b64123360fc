package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * A current volume level.
 */
interface VolumeSource {

	int getLevel();
}
