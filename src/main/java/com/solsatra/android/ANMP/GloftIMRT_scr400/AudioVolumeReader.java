/*
 * Reports the current volume of AudioManager stream 3, the music stream, through VolumeControl.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

import android.media.AudioManager;

final class AudioVolumeReader
  implements VolumeControl
{
  AudioManager audioManager;

  public AudioVolumeReader(Object manager)
  {
    this.audioManager = ((AudioManager)manager);
  }

  public int getLevel()
  {
    return this.audioManager.getStreamVolume(3);
  }
}
