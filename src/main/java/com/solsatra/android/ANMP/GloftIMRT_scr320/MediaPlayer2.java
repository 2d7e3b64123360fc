/*
 * Playback control contract: prepare, start, pause, resume, stop and close, plus duration, state,
 * level and seeking.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

public interface MediaPlayer2
{
    void close();
    
    long getDuration();
    
    int getState();
    
    void pause();
    
    void prepare();
    
    void resume();
    
    long seekTo(final long p0);
    
    void setLevel(final int p0);
    
    void start();
    
    void stop();
}
