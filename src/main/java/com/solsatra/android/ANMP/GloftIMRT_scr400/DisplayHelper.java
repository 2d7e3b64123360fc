/*
 * Holds the app Context and the display geometry as statics shared by the whole program.
 * updateLayout compares the real display size with a design size and stores offsets that centre
 * the design on a larger screen. getResourceAsStream first looks up a drawable named "res_" plus
 * the lowercased base name, then falls back to the asset of the same path. setContext must be
 * called before either method, because both dereference mContext.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

public class DisplayHelper
{
  private static Context mContext = null;

  /**
   * Last value from Display.getOrientation; it is -1 until updateLayout runs.
   */
  private static int orientation = -1;

  private static boolean hasOffset = false;
  public static int offsetX = 0;
  public static int offsetY = 0;

  public static int displayMode = -1;

  public static String assetPrefix = "";

  public static int designWidth = 800;
  public static int designHeight = 480;

  /**
   * Real display size recorded by updateLayout; -1 until it runs.
   */
  public static int screenWidth = -1;
  public static int screenHeight = -1;

  public static boolean isOffsetApplied()
  {
    return hasOffset;
  }

  public static void updateLayout(int paramInt1, int paramInt2)
  {
    designWidth = paramInt1;
    designHeight = paramInt2;

    Display display = ((WindowManager)getContext().getSystemService("window")).getDefaultDisplay();
    orientation = display.getOrientation();
    int currentWidth = 0;
    int currentHeight = 0;

    // In orientations 1 and 3 the design width is compared with the display height and the design
    // height with the display width.
    if (orientation == 0 || orientation == 2) {
      currentWidth = display.getWidth();
      currentHeight = display.getHeight();

      if (currentWidth > paramInt1) {
        // Subtraction binds tighter than >>, so this halves the surplus: an 854-wide display with
        // a design width of 800 gives offsetX 27. Offsets are written only when the display is
        // larger, so otherwise the earlier values stay.
        offsetX = currentWidth - paramInt1 >> 1;
        hasOffset = true;
      }

      if (currentHeight > paramInt2) {
        offsetY = currentHeight - paramInt2 >> 1;
        hasOffset = true;
      }
    }
    else if (orientation == 1 || orientation == 3) {
      currentWidth = display.getWidth();
      currentHeight = display.getHeight();

      if (currentWidth > paramInt2) {
        offsetX = currentWidth - paramInt2 >> 1;
        hasOffset = true;
      }

      if (currentHeight > paramInt1) {
        offsetY = currentHeight - paramInt1 >> 1;
        hasOffset = true;
      }

    }

    screenWidth = currentWidth;
    screenHeight = currentHeight;
  }

  public static Context getContext()
  {
    return mContext;
  }

  public static final InputStream getResourceAsStream(String resourceName)
  {
    String path = assetPrefix + resourceName;

    // Asset paths are relative, so a leading slash is dropped.
    if (path.startsWith("/")) {
      path = path.substring(1);
    }

    String elementName = path.substring(path.lastIndexOf('/') + 1);

    elementName = elementName.toLowerCase();

    // Cuts at the first dot, so "a.b.png" becomes "a".
    int dotPosition = elementName.indexOf('.');
    if (dotPosition != -1)
      elementName = elementName.substring(0, dotPosition);
    String directoryPath = path.substring(0, path.lastIndexOf('/') + 1);

    // For "/img/Title.PNG" with an empty prefix the path is "img/Title.PNG", the element is
    // "title" and the mapped name is "img/res_title".
    String mappedString = directoryPath + "res_" + elementName;

    // getIdentifier returns 0 when no drawable has that name, and then the asset is tried.
    int mappedResourceId = mContext.getResources().getIdentifier(mappedString, "drawable", mContext.getPackageName());

    if (mappedResourceId != 0) {
      InputStream optimizedStream = mContext.getResources().openRawResource(mappedResourceId);
      if (optimizedStream != null) {
        return optimizedStream;
      }
    }

    AssetManager assets = mContext.getAssets();
    InputStream io = null;

    try
    {
      // A missing asset throws IOException, which is swallowed, so callers get null and must check
      // for it.
      io = assets.open(path);
    }
    catch (IOException localIOException)
    {
    }

    return io;
  }

  public static void setContext(Context paramContext)
  {
    mContext = paramContext;
  }
}
