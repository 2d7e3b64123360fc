/*
 * Keeps the app Context in a static field and uses it for two jobs: centering a fixed design
 * resolution on the display, and opening bundled files. setContext must be called before
 * applyDesignSize or getResourceAsStream, because both use the context without a null check.
 * applyDesignSize compares the display size with the design size, swapped for 90 and 270 degree
 * rotations, and sets centering offsets and the letterboxed flag. getResourceAsStream looks first
 * for a raw resource named res_<name> and then falls back to assets.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr854;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

public class ScreenHelper {

    private static boolean letterboxed;
    private static Context mContext;
    public static int offsetX;
    public static int offsetY;
    private static int orientation;
    public static String resourcePath;
    public static int designWidth;
    public static int designHeight;
    public static int screenHeight;
    public static int screenState;
    public static int screenWidth;
    
    static {
        mContext = null;
        screenState = -1;
        screenWidth = -1;
        screenHeight = -1;
        orientation = -1;
        letterboxed = false;
        offsetX = 0;
        offsetY = 0;
        designWidth = 800;
        designHeight = 480;
        resourcePath = "";
    }

    public static boolean isLetterboxed() {
        return letterboxed;
    }
    
    /**
     * offsetX, offsetY and letterboxed are written only when the display exceeds the design size
     * on that axis. Otherwise they keep their earlier values, which are 0 and false before any
     * call.
     */
    public static void applyDesignSize(int width, int height) {
        designWidth = width;
        designHeight = height;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();        
        // Returns one of the Surface.ROTATION_* constants.
        orientation = display.getOrientation();
        int screenOriginal_width = 0;
        int screenOriginal_height = 0;

        if(orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180){
            screenOriginal_width =  display.getWidth();
            screenOriginal_height = display.getHeight();
            if(screenOriginal_width > width){
                // Half the excess centers the design area. A display 854 wide at ROTATION_0 with
                // an 800x480 design gives offsetX = (854-800)>>1 = 27 and leaves offsetY
                // unchanged.
                offsetX = (screenOriginal_width - width) >> 1;
                letterboxed = true;
            }
            if(screenOriginal_height > height){
                offsetY = (screenOriginal_height - height) >> 1;
                letterboxed = true;
            }
        }
        else if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270){
            // rotated display: the design size is compared swapped
            screenOriginal_width =  display.getWidth();
            screenOriginal_height = display.getHeight();
            // A 480x854 display at ROTATION_90 with an 800x480 design compares 480 with 480 (no
            // change) and 854 with 800, which gives offsetY = 27.
            if(screenOriginal_width > height){
                offsetX = (screenOriginal_width - height) >> 1;
                letterboxed = true;
            }
            if(screenOriginal_height > width){
                offsetY = (screenOriginal_height - width) >> 1;
                letterboxed = true;
            }
        }
        // ROTATION_180 is measured like ROTATION_0, and ROTATION_270 like ROTATION_90.
        screenWidth = screenOriginal_width;
        screenHeight = screenOriginal_height;
    }
            
    public static Context getContext() {
        return mContext;
    }
    
    /**
     * For example, with an empty resourcePath, "/data/Intro.Anim.bin" becomes
     * "data/Intro.Anim.bin", and the method first looks up "data/res_intro" as a drawable.
     */
    public static final InputStream getResourceAsStream(String fileName) {
        String fileNameOrig = resourcePath + fileName;
        if (fileNameOrig.startsWith("/")) {
            fileNameOrig = fileNameOrig.substring(1);
        }
        String fileNameWithoutPath = "";

        int slashIndex = fileNameOrig.lastIndexOf('/');
        // Lower-cases the base name and cuts it at the first dot, so "Intro.Anim.bin" becomes
        // "intro".
        fileNameWithoutPath = fileNameOrig.substring(slashIndex + 1).toLowerCase();
        int dotIndex = fileNameWithoutPath.indexOf('.');
        if (dotIndex != -1) { fileNameWithoutPath = fileNameWithoutPath.substring(0, dotIndex); }
        String path = fileNameOrig.substring(0, fileNameOrig.lastIndexOf('/') + 1);
        String fileNameRawFormat = path + "res_" + fileNameWithoutPath;
        // getIdentifier returns 0 when no resource of that name exists in this package.
        int id = mContext.getResources().getIdentifier(fileNameRawFormat, "drawable", mContext.getPackageName());
        InputStream in = null;
        if (id != 0) {
            in = mContext.getResources().openRawResource(id);
            if (in != null) {
                return in;
            }
        }
        // fall back to the assets folder
        InputStream res = null;
        AssetManager mAssetManager = mContext.getAssets();        
        try {
            // The asset lookup uses the path with its original case. It returns null when open
            // throws IOException.
            res = mAssetManager.open(fileNameOrig);
        } catch (IOException ioe) {
        }
        return res;
    }
    
    public static void setContext(Context ctx) {
        mContext = ctx;
    }
    
}
