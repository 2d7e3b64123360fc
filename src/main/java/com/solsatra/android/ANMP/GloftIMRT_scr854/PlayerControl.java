/*
 * Contract for a media player's playback, seeking, state and lifecycle calls.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr854;

public interface PlayerControl {
    public void start();
    public void pause();
    public void seekTo(int i);
    public int  getState();
    public long getDuration();
    public void close();
	public void reset();
	public void stop ();
}
