/*
 * When playback finishes, sets the owning sound's state to 300 and rewinds the player to the
 * start.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

import android.media.MediaPlayer;

class LoopCompletionListener implements MediaPlayer.OnCompletionListener
{
    final SoundFile sound;
    
    LoopCompletionListener(final SoundFile sound) {
        this.sound = sound;
    }
    
    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        this.sound.state = 300;
        if (mediaPlayer != null) {
            // The null check means the state update still happens even when no player is passed.
            mediaPlayer.seekTo(0);
        }
    }
}
