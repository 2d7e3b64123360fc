/*
 * When playback completes, sets the owning SoundPlayer's playerState to 300 and rewinds the player
 * to position zero.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

import android.media.MediaPlayer;

class LoopCompletionListener
  implements MediaPlayer.OnCompletionListener
{
  final SoundPlayer target;

  LoopCompletionListener(SoundPlayer owner)
  {
    this.target = owner;
  }

  public void onCompletion(MediaPlayer mp) {
    this.target.playerState = 300;
    if (mp != null) {
      mp.seekTo(0);
    }
  }
}
