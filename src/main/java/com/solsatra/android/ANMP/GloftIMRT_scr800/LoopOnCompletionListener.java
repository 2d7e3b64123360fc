/*
 * When playback finishes, sets the SoundPlayer's playerState to 300 and rewinds a non-null player
 * to its start.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

import android.media.MediaPlayer;

class LoopOnCompletionListener implements MediaPlayer.OnCompletionListener {

	final SoundPlayer soundPlayer;

	LoopOnCompletionListener(final SoundPlayer soundPlayer) {
		this.soundPlayer = soundPlayer;
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {

		soundPlayer.playerState = 300;

		if (mp != null) {
			mp.seekTo(0);
		}
	}
}
