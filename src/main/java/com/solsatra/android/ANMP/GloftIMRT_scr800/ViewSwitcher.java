/*
 * Runnable that installs GameActivity.contentView's root view into the activity's gameView and
 * records that content view as gameView.content.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

class ViewSwitcher implements Runnable {
	
	final GameActivity gameActivity;

	ViewSwitcher(final GameActivity gameActivity) {
		this.gameActivity = gameActivity;
	}

	@Override
	public void run() {
		gameActivity.gameView.setContentView(GameActivity.contentView.rootView);
		gameActivity.gameView.content = GameActivity.contentView;
	}
}
