/*
 * Reports the current music-stream volume from an AudioManager; the constructor casts its
 * argument, so it must be one.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

import android.media.AudioManager;

final class AudioVolumeLevel implements VolumeSource {

	AudioManager audioManager;

	public AudioVolumeLevel(final Object audioService) {

		this.audioManager = (AudioManager) audioService;
	}

	@Override
	final public int getLevel() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

	}
}
