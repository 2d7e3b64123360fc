/*
 * Collects device, locale and build details into static fields and fills them into a tracking URL
 * template, which TrackingPinger requests on a background thread. init must run before
 * replaceTokens, because String.replace throws on a null replacement and most of these fields
 * start out null. A single int record in the "rmsGLTracking" store holds the opt-out flag.
 * setTrackingDisabled writes it, isTrackingDisabled reads it, and TrackingPinger sets it once the
 * server answers 200, so later pings skip the request.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Locale;

public class AdTracker
{
    static String country;
    static String language;
    static String model;
    static String deviceId;
    static String firmware;
    static String lineNumber;
    static String carrier;
    private static String gameName;
    private static String version;
    private static String igpVersion;
    /**
     * Timeout in milliseconds passed to HttpURLConnection.setConnectTimeout. It limits only the
     * connect phase, not reading the response.
     */
    static int connectTimeout;
    public static boolean enabled;
    /**
     * replaceTokens swaps each #NAME# token here for the matching field.
     */
    static String trackingUrlTemplate;
    
    static {
        gameName = "";
        AdTracker.version = "";
        AdTracker.igpVersion = "2.1";
        AdTracker.connectTimeout = 1500;
        AdTracker.enabled = false;
        AdTracker.trackingUrlTemplate = "http://ads.example/redir/hdloading.php?game=#GAME#&country=#COUNTRY#&lg=#LANG#&ver=#IGP_VERSION#&device=#DEVICE#&f=#FIRMWARE#&udid=#ID#&g_ver=#VERSION#&line_number=#LINE_NUMBER#&2D=1&carrier=#CARRIER#";
    }
    
    /**
     * Chains one replace per token and then strips every space from the result. A model of "Nexus
     * One" is sent as "NexusOne", and any space in the template itself is removed too.
     */
    static String replaceTokens(final String s) {
        return s.replace("#GAME#", AdTracker.gameName).replace("#COUNTRY#", AdTracker.country).replace("#LANG#", AdTracker.language).replace("#VERSION#", AdTracker.version).replace("#DEVICE#", AdTracker.model).replace("#FIRMWARE#", AdTracker.firmware).replace("#ID#", AdTracker.deviceId).replace("#IGP_VERSION#", AdTracker.igpVersion).replace("#LINE_NUMBER#", AdTracker.lineNumber).replace("#CARRIER#", AdTracker.carrier).replace(" ", "");
    }
    
    static void log(final String s) {
    }
    
    /**
     * Replaces the "2.1" igpVersion default with the value from MotherActivity. A missing device
     * id becomes the empty string and a missing line number becomes "00", so replaceTokens never
     * gets null for those two.
     */
    public static void init(final MotherActivity motherActivity, final TelephonyManager telephonyManager) {
        AdTracker.deviceId = telephonyManager.getDeviceId();
        if (AdTracker.deviceId == null) {
            AdTracker.deviceId = "";
        }
        final Locale locale = Locale.getDefault();
        AdTracker.language = locale.getLanguage();
        AdTracker.country = locale.getCountry();
        AdTracker.model = Build.MODEL;
        AdTracker.firmware = Build.VERSION.RELEASE;
        AdTracker.carrier = MotherActivity.platformName;
        AdTracker.gameName = MotherActivity.gameName;
        AdTracker.version = MotherActivity.VERSION;
        AdTracker.igpVersion = MotherActivity.igpVersionSource;
        AdTracker.lineNumber = telephonyManager.getLine1Number();
        if (AdTracker.lineNumber == null) {
            AdTracker.lineNumber = "00";
        }
    }
    
    /**
     * Stores 1 for disabled or 0 for enabled as a four-byte big-endian int. It overwrites record 1
     * when the store holds any record, and otherwise adds a new one. Returns false if any step
     * throws, and the flag may then be left unwritten.
     */
    public static boolean setTrackingDisabled(final boolean disabled) {
        try {
            final int val = (disabled ? 1 : 0);
            final RmsStore store = RmsStore.openRecordStore("rmsGLTracking", true);
            final ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(byteOut);
            out.writeInt(val);
            final byte[] byteArray = byteOut.toByteArray();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, byteArray, 0, byteArray.length);
            }
            else {
                store.addRecord(byteArray, 0, byteArray.length);
            }
            store.closeRecordStore();
            byteOut.close();
            out.close();
            return true;
        }
        catch (Exception ex) {
            final String string = "Er: " + ex;
            return false;
        }
    }
    
    /**
     * The argument is not read. Each call starts a new thread that runs one TrackingPinger.
     */
    public static void activate(final int n) {
        new Thread(new TrackingPinger()).start();
    }
    
    /**
     * Only a stored value of exactly 1 counts as disabled. An empty store yields false. On an
     * exception the method returns what had been read so far, which is false if the int was never
     * reached, so tracking defaults to enabled.
     */
    public static boolean isTrackingDisabled() {
        boolean disabled = false;
        try {
            final RmsStore store = RmsStore.openRecordStore("rmsGLTracking", true);
            if (store.getNumRecords() > 0) {
                final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                if (in.readInt() == 1) {
                    disabled = true;
                }
                in.close();
            }
            store.closeRecordStore();
            return disabled;
        }
        catch (Exception ex) {
            final String string = "Er: " + ex;
            return disabled;
        }
    }
    
    public static void start() {
        activate(2);
    }
}
