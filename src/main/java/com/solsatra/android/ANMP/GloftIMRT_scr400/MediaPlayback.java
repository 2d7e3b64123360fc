/*
 * Operations a playable media object offers its callers: lifecycle control, seeking, and queries
 * of duration and state.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

public abstract interface MediaPlayback
{
  public abstract void prepare();

  public abstract void pause();

  public abstract void reset();

  public abstract void close();

  public abstract void seekTo(int paramInt);

  public abstract long getDuration();

  public abstract int getState();

  public abstract void start();

  public abstract void stop();
}
