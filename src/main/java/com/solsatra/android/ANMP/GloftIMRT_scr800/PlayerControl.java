/*
 * Contract for controlling a media player's lifecycle and position, and for reading its duration
 * and state.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

public interface PlayerControl {

	public void prepare();

	public void pause();

	public void reset();

	public void close();

	public void seekTo(final int i);

	public long getDuration();

	public int getState();

	public void start();

	public void stop();
	
}
