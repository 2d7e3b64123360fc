/*
 * Launcher activity that reads the default display's pixel size on start and launches one of
 * several screen-size-specific Start activities in this application's package, then finishes
 * itself. A static started flag blocks a second launch while it is set. The flag is cleared in
 * onDestroy and in onActivityResult for request codes 1 to 3. isInList is a helper that checks the
 * device model against a list of model names.
 */
package com.solsatra.android.ANMP.GloftIMRT;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class GloftMultiple extends Activity {
    public static final boolean DEBUG = true;

    public static final void DBG(String s) {
        System.out.println(s);
    }
    /**
     * Static, so it outlives individual activity instances. It is set just before the launch in
     * onStart; while it is true, onStart skips the launch and only finishes.
     */
    static boolean started = false;

    public static String getPhoneName(){
        return Build.MODEL;
    }

    public static String[] HtcG1PhoneList = {"T-Mobile G1", "HTC Hero", "Eris", "LG-P500", "MB501", "M860", "U8230", "U8220", "GW620", "MI1"};

    /**
     * Linear scan with an exact, case-sensitive match through compareTo on Build.MODEL. It keeps
     * looping after a hit so every entry is logged. An empty array gives false, and a null array
     * throws NullPointerException.
     */
    public static boolean isInList(String aPhoneList[]){
        boolean bRet = false;
        DBG("#### CHECKING PHONE LIST...");
        for (int i=0; i< aPhoneList.length; i++){
            DBG("# + " + aPhoneList[i] + "[ OK ]");
            if (getPhoneName().compareTo(aPhoneList[i]) == 0)
                bRet = true;
        }
        return bRet;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case (1):
                // Game 1 ended
                DBG("APP 1 end!");
                started = false;
                break;
            case (2):
                // Game 2 ended
                DBG("APP 2 end!");
                started = false;
                break;
            case (3):
                // Game 3 ended
                DBG("APP 3 end!");
                started = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBG("MAIN- onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DBG("MAIN- onDestroy");
        started = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        DBG("MAIN- onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DBG("MAIN- onRestart");
    }

    /**
     * Pixel sizes compared exactly against the display metrics in onStart, where each pair is
     * tested in both orientations.
     */
    int SIZE_240 = 240;
    int SIZE_320 = 320;
    int SIZE_400 = 400;
    int SIZE_480 = 480;
    int SIZE_800 = 800;
    int SIZE_854 = 854;

    @Override
    protected void onStart() {
        super.onStart();
        DBG("MAIN- onStart");

        // Metrics come from the default display, so width and height swap with the current
        // orientation; the checks below accept either order.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics d = new DisplayMetrics();
        display.getMetrics(d);

        DBG("density: "+d.density );
        DBG("heightPixels: "+d.heightPixels);
        DBG("scaledDensity: "+d.scaledDensity);
        DBG("widthPixels: "+d.widthPixels);
        DBG("xdpi: "+d.xdpi);
        DBG("ydpi: "+d.ydpi);

        // Example: a 480x320 landscape display fails the 240x320 and 240x400 tests, then matches
        // the third branch and launches the scr480 Start.
        if (!started) {
            started = true;
            final Intent i = new Intent();

            DBG("PHONE DETECTED: " + getPhoneName() + " [ " + d.widthPixels + "x" + d.heightPixels + " ] ");
            if( (d.widthPixels == SIZE_240 && d.heightPixels == SIZE_320) || (d.widthPixels == SIZE_320 && d.heightPixels == SIZE_240 ) ) {
                DBG("##### USED ACER E110 PHONE LIST #####");
                i.setClassName(getPackageName(), "com.solsatra.android.ANMP.GloftIMRT_scr320.Start");
            } else if( (d.widthPixels == SIZE_240 && d.heightPixels == SIZE_400) || (d.widthPixels == SIZE_400 && d.heightPixels == SIZE_240) ) {
                DBG("##### USED GT i5800 PHONE LIST #####");
                i.setClassName(getPackageName(), "com.solsatra.android.ANMP.GloftIMRT_scr400.Start");
            } else if( (d.widthPixels == SIZE_320 && d.heightPixels == SIZE_480) || (d.widthPixels == SIZE_480 && d.heightPixels == SIZE_320) ) {
                DBG("##### USED HTC G1 PHONE LIST #####");
                i.setClassName(getPackageName(), "com.solsatra.android.ANMP.GloftIMRT_scr480.Start");
            } else if( (d.widthPixels == SIZE_480 && d.heightPixels == SIZE_800) || (d.widthPixels == SIZE_800 && d.heightPixels == SIZE_480) ) {
                DBG("##### USED HTC EVO PHONE LIST #####");
                i.setClassName(getPackageName(), "com.solsatra.android.ANMP.GloftIMRT_scr800.Start");
            } else if( (d.widthPixels == SIZE_480 && d.heightPixels == SIZE_854) || (d.widthPixels == SIZE_854 && d.heightPixels == SIZE_480) ) {
                DBG("##### USED HTC X10i PHONE LIST #####");
                i.setClassName(getPackageName(), "com.solsatra.android.ANMP.GloftIMRT_scr854.Start");
            } else if(d.widthPixels > 1000 || d.heightPixels > 1000) {
                DBG("##### SIZE TOO LAGER #####");
                i.setClassName(getPackageName(), "ERR.Start");  // error
            } else {
                DBG("##### USED S8000 and center screen #####");
                i.setClassName(getPackageName(), "com.solsatra.android.ANMP.GloftIMRT_scr854.Start");
            }

            // A plain startActivity with no request code, so the launched activity runs as a
            // separate task entry rather than returning a result here.
            startActivity(i);
        }

        // Runs whether or not a launch happened, so this activity never stays visible. A repeat
        // onStart while started is true simply closes it.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DBG("MAIN- onStop");
    }
}
