/*
 * Holds the application Context and the display geometry in static fields. setContext must run
 * before configure or getResourceAsStream, because both read the Context. configure compares the
 * display size with a base resolution and records centering offsets, and getResourceAsStream
 * resolves a file path to a packaged resource, falling back to an asset.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

public class Viewport
{
    private static Context mContext = null;
    private static int orientation = -1;
    private static boolean letterboxed = false;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int displayMode = -1;
    public static String resourcePrefix = "";
    public static int baseWidth = 800;
    public static int baseHeight = 480;
    public static int displayWidth = -1;
    public static int displayHeight = -1;
    
    public static boolean isLetterboxed() {
        return Viewport.letterboxed;
    }
    
    /**
     * Offsets and the letterbox flag change only when the display exceeds the base size, so
     * otherwise they keep their earlier values. For example, an 854x480 display in rotation 0 with
     * base 800x480 gives offsetX (854-800)>>1=27 and letterboxed true, while offsetY stays as
     * before.
     */
    public static void configure(final int baseWidth, final int baseHeight) {
        Viewport.baseWidth = baseWidth;
        Viewport.baseHeight = baseHeight;
        // "window" is the window service name, so a missing context fails here.
        final Display defaultDisplay = ((WindowManager)getContext().getSystemService("window")).getDefaultDisplay();
        Viewport.orientation = defaultDisplay.getOrientation();
        int width;
        int height;
        if (Viewport.orientation == 0 || Viewport.orientation == 2) {
            width = defaultDisplay.getWidth();
            height = defaultDisplay.getHeight();
            if (width > baseWidth) {
                Viewport.offsetX = width - baseWidth >> 1;
                Viewport.letterboxed = true;
            }
            if (height > baseHeight) {
                Viewport.offsetY = height - baseHeight >> 1;
                Viewport.letterboxed = true;
            }
        }
        else if (Viewport.orientation == 1 || Viewport.orientation == 3) {
            width = defaultDisplay.getWidth();
            height = defaultDisplay.getHeight();
            if (width > baseHeight) {
                Viewport.offsetX = width - baseHeight >> 1;
                Viewport.letterboxed = true;
            }
            if (height > baseWidth) {
                Viewport.offsetY = height - baseWidth >> 1;
                Viewport.letterboxed = true;
            }
        }
        else {
            // Any other orientation value records a display size of 0x0 and leaves the offsets
            // unchanged.
            height = 0;
            width = 0;
        }
        Viewport.displayWidth = width;
        Viewport.displayHeight = height;
    }
    
    public static Context getContext() {
        return Viewport.mContext;
    }
    
    /**
     * Prepends the prefix and drops one leading slash. The file name after the last '/' (code 47)
     * is lowercased and cut at its first '.' (code 46), then looked up as a "drawable" named by
     * the directory plus "res_" plus that name. For example, "/Font.png" looks up "res_font".
     */
    public static final InputStream getResourceAsStream(final String str) {
        String substring = Viewport.resourcePrefix + str;
        if (substring.startsWith("/")) {
            substring = substring.substring(1);
        }
        String lowerCase = substring.substring(substring.lastIndexOf(47) + 1).toLowerCase();
        final int index = lowerCase.indexOf(46);
        if (index != -1) {
            lowerCase = lowerCase.substring(0, index);
        }
        final int identifier = Viewport.mContext.getResources().getIdentifier(substring.substring(0, substring.lastIndexOf(47) + 1) + "res_" + lowerCase, "drawable", Viewport.mContext.getPackageName());
        InputStream openRawResource = null;
        if (identifier != 0 && (openRawResource = Viewport.mContext.getResources().openRawResource(identifier)) != null) {
            return openRawResource;
        }
        // Falls back to the asset at the prefixed path with its original case. It returns null if
        // that asset cannot be opened.
        final AssetManager assets = Viewport.mContext.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assets.open(substring);
        }
        catch (IOException ex) {}
        return inputStream;
    }
    
    public static void setContext(final Context mContext) {
        Viewport.mContext = mContext;
    }
}
