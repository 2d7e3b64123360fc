package com.solsatra.android.ANMP.GloftIMRT_scr800;

interface Updatable {

	/**
	 * End of the boot steps that load the level sounds: step 68 loads levelSounds[0], and so on.
	 */
	int effectLayerA = 68 + Game.levelSounds.length;

	/**
	 * Sound ids that never loop.
	 */
	int[] filteredIds = {};
}
