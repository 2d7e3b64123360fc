/*
 * Switches the host activity to the shared ActivityHost.contentView. Android requires
 * setContentView to run on the UI thread, and run() does not ensure this itself.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr854;

class ContentViewSetter implements Runnable {
	final ActivityHost host;

	ContentViewSetter(ActivityHost host) {
		this.host = host;
	}

	@Override
	public void run() {
		this.host.activity.setContentView(ActivityHost.contentView.view);
		// Records the screen just shown as the activity's current one.
		this.host.activity.currentScreen = ActivityHost.contentView;
	}
}
