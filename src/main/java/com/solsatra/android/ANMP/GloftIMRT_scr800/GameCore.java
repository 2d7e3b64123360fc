package com.solsatra.android.ANMP.GloftIMRT_scr800;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.solsatra.android.ANMP.GloftIMRT.R;

/**
 * The activity base of the game. onResume reaches initGame, onPause stopGame; the subclass
 * (GameMain) makes, resumes and pauses the Game there. Keys go to the screen shown.
 */
public abstract class GameCore extends Activity
{
	public static GameCore instance;

	public static String VERSION = "";
	public static String gameName = "";
	public static String platformName = "";
	public static String igpVersionSource = "";

	public static boolean hasTouchScreen = true;
	public static boolean hasKeyboard = false;

	/** The screen shown, set by ViewSwitcher. */
	TouchTarget content;

	public abstract void initGame();

	public abstract void stopGame();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		GameContext.setContext(getApplicationContext());
		igpVersionSource = getProperty("IGP-VERSION");
		try
		{
			TrackingManager.initDeviceInfo(this, (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
			// a run may point the tracking URL at a stand-in server
			String server = System.getProperty("tracking.server");
			if (server != null)
				TrackingManager.serverUrlTemplate = TrackingManager.serverUrlTemplate.replace("http://tracking.example", server);
			TrackingManager.startTracking();
		}
		catch (SecurityException e)
		{
			// without the phone-state permission the install is not tracked
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		initGame();
	}

	@Override
	protected void onPause()
	{
		stopGame();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (content != null)
			return content.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (content != null)
			return content.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * BACK where the game leaves: the task goes to the background, the game keeps its state.
	 */
	public void handleBack()
	{
		moveTaskToBack(true);
	}

	/** Ends the activity. */
	public void exit()
	{
		finish();
	}

	/**
	 * The app's string resource named like the key with '-' as '_' ("MIDlet-Version" ->
	 * R.string.MIDlet_Version); null if there is none.
	 */
	public String getProperty(String key)
	{
		try
		{
			return getString(R.string.class.getField(key.replace('-', '_')).getInt(null));
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
