/*
 * Reports the current volume of one audio stream through the VolumeControlImpl interface.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

import android.media.AudioManager;

final class AudioLevelProvider implements VolumeControlImpl
{
    AudioManager audioManager;
    
    public AudioLevelProvider(final Object o) {
        // Throws ClassCastException unless the argument is an AudioManager.
        this.audioManager = (AudioManager)o;
    }
    
    public int getLevel() {
        // Stream 3 is AudioManager.STREAM_MUSIC, so this returns the music volume.
        return this.audioManager.getStreamVolume(3);
    }
}
