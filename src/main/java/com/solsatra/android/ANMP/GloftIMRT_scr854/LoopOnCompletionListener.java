/*
 * On playback completion, sets the owner's state to 300 and rewinds the player to position 0.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr854;

import android.media.MediaPlayer;

class LoopOnCompletionListener implements MediaPlayer.OnCompletionListener{
	final MediaPlayerHolder owner;
	LoopOnCompletionListener(MediaPlayerHolder hld){
		owner = hld;
	}
    @Override
    public void onCompletion(MediaPlayer mp){    	
    	owner.playerState = 300;
    	// The rewind is skipped when no player is passed.
    	if (mp != null){
    		mp.seekTo(0);    	
    	}
    }
}
