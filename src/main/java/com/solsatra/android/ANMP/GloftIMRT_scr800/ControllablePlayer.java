package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * A player that hands out controls by name; "VolumeControl" gives a VolumeSource.
 */
public interface ControllablePlayer extends PlayerControl {

	public Object getControl(final String name);

}
