/*
 * Reports the current music-stream volume through the VolumeControl interface.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr854;

import android.media.AudioManager;

/*
 * Reports the system's music stream volume level.
 */

final class AudioVolumeLevel implements VolumeControl {

	AudioManager audioManager = null;

	public AudioVolumeLevel(Object audioMngr) {
		// Throws ClassCastException at construction if the object is not an AudioManager.
		audioManager = (AudioManager) audioMngr;
	}

	@Override
	public int getLevel() {
		// Returns the stream's current volume index, which runs from 0 up to that stream's
		// maximum.
		int level = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return level;
	}
}
