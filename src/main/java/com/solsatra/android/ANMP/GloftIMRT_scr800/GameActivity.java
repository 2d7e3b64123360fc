package com.solsatra.android.ANMP.GloftIMRT_scr800;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * The display of the activity: runs code on the UI thread, shows one screen (a TouchTarget)
 * as the activity's content, and vibrates.
 */
public class GameActivity {

	private static GameActivity display;

	/** The screen shown; ViewSwitcher sets its rootView as the activity's content. */
	static TouchTarget contentView;

	/** The activity shown on. */
	GameCore gameView;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private GameActivity(final GameCore activity) {
		gameView = activity;
	}

	/** The display of the activity; one for the app, moved to the newest activity. */
	public static GameActivity getDisplay(final GameCore activity) {
		if (display == null) {
			display = new GameActivity(activity);
		}
		display.gameView = activity;
		return display;
	}

	/** Runs r on the UI thread, after what is already queued there. */
	public void post(final Runnable r) {
		handler.post(r);
	}

	public TouchTarget getScreen() {
		return contentView;
	}

	public void setScreen(final TouchTarget screen) {
		contentView = screen;
		// A screen still inside an earlier activity's window is taken out of it first.
		ViewParent parent = screen.rootView.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(screen.rootView);
		}
		post(new ViewSwitcher(this));
	}

	/** Vibrates for duration milliseconds. */
	public void playEffect(final int duration) {
		Vibrator vibrator = (Vibrator) gameView.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(duration);
		}
	}
}
