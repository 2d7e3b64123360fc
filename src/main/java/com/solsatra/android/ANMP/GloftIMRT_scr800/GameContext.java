/*
 * Static holder for the Android Context and screen layout values. setContext must run before
 * setBaseResolution or getResourceAsStream, because both use the stored Context without a null
 * check. setBaseResolution reads the display size and rotation and derives the centering offsets,
 * the scaled flag and the screen size fields from them. getResourceAsStream looks a name up first
 * as a drawable resource and then as an asset.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

public class GameContext {

	private static Context mContext = null;
	private static int orientation = -1;
	private static boolean scaled = false;

	/**
	 * Offsets are only written when a display side exceeds the matching base side; otherwise they
	 * keep their previous value.
	 */
	public static int offsetX = 0;
	public static int offsetY = 0;

	public static int displayMode = -1;

	public static String resourcePrefix = "";

	public static int baseWidth = 800;
	public static int baseHeight = 480;

	public static int screenWidth = -1;
	public static int screenHeight = -1;

	public static boolean isScaled() {
		return scaled;
	}

	public static void setBaseResolution(final int baseWidth, final int baseHeight) {
		GameContext.baseWidth = baseWidth;
		GameContext.baseHeight = baseHeight;

		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		orientation = display.getOrientation();

		int landscapeWidth;
		int landscapeHeight;

		// In rotation 0 or 180 the display width is compared with baseWidth; in 90 or 270 the base
		// sides are swapped. Example: base 800x480, rotation 0 and display 854x480 give offsetX
		// (854-800)>>1 = 27, offsetY unchanged and scaled true.
		if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) {

			landscapeWidth = display.getWidth();
			landscapeHeight = display.getHeight();

			if (landscapeWidth > baseWidth) {
				offsetX = (landscapeWidth - baseWidth) >> 1;
				scaled = true;
			}

			if (landscapeHeight > baseHeight) {
				offsetY = (landscapeHeight - baseHeight) >> 1;
				scaled = true;
			}

		} else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {

			landscapeWidth = display.getWidth();
			landscapeHeight = display.getHeight();

			if (landscapeWidth > baseHeight) {
				offsetX = (landscapeWidth - baseHeight) >> 1;
				scaled = true;
			}

			if (landscapeHeight > baseWidth) {
				offsetY = (landscapeHeight - baseWidth) >> 1;
				scaled = true;
			}

		} else {
			// An unrecognised rotation leaves the offsets alone and sets the screen size to 0 by
			// 0.
			landscapeHeight = 0;
			landscapeWidth = 0;
		}

		screenWidth = landscapeWidth;
		screenHeight = landscapeHeight;

	}

	public static Context getContext() {
		return mContext;
	}

	
    final public static InputStream getResourceAsStream(final String resourceName) {
    	
    	InputStream inputStream = null;
    	
    	// Example: an empty prefix and "/img/Title.Png" give "img/Title.Png", lookup "title" and
    	// drawable name "img/res_title"; a name with no slash gets no directory part.
    	String resName = GameContext.resourcePrefix + resourceName; 
    	
        if (resName.startsWith("/"))
        	resName = resName.substring(1);
    	
        String lookup = resName.substring(resName.lastIndexOf('/') + 1).toLowerCase();
    	
    	int pos = lookup.indexOf('.');
    	if (pos != -1) {
    		lookup = lookup.substring(0, pos);
    	}
    	
    	String drawableName = resName.substring(0, resName.lastIndexOf('/')+ 1) + "res_" + lookup;

    	// getIdentifier returns 0 when no such drawable exists, and the lookup falls through to
    	// the assets; a missing asset returns null instead of throwing.
    	int resId = mContext.getResources().getIdentifier(drawableName, "drawable", mContext.getPackageName());
        if (resId != 0) {
    		inputStream = mContext.getResources().openRawResource(resId);
        	if (inputStream != null) {
        		return inputStream;
        	}
        }
       
        
		AssetManager am = mContext.getAssets();

		try {
			inputStream = am.open(resName);
		} catch (IOException e) {
			inputStream = null;
		}

		return inputStream;
    }
	
	
	public static void setContext(final Context context) {
		mContext = context;
	}
}
