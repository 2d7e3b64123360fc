/*
 * Sends a one-time HTTP GET reporting device and game details, and remembers in the
 * "rmsGLTracking" record store whether a request got HTTP 200 so later runs skip it.
 * initDeviceInfo fills the static fields from TelephonyManager, the default Locale, Build and
 * GameInfo. sendTracking and sendTrackingAsync start a thread running TrackingTask, which calls
 * isTrackingDisabled, then buildUrl, then saveTrackingState. initDeviceInfo must run before any
 * request, because buildUrl passes these fields to String.replace.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Locale;

public class AdTracker
{
  public static boolean trackingEnabled = false;
  /**
   * Connect timeout in milliseconds, which TrackingTask passes to
   * HttpURLConnection.setConnectTimeout.
   */
  static int connectTimeout = 1500;
  private static String gameId = "";
  private static String gameVersion = "";
  private static String igpVersion = "2.1";

  /**
   * buildUrl replaces each #NAME# placeholder with the matching field set by initDeviceInfo.
   */
  static String serverUrlTemplate = "http://tracking.example/redir/hdloading.php?game=#GAME#&country=#COUNTRY#&lg=#LANG#&ver=#IGP_VERSION#&device=#DEVICE#&f=#FIRMWARE#&udid=#ID#&g_ver=#VERSION#&line_number=#LINE_NUMBER#&2D=1&carrier=#CARRIER#";

  /**
   * These stay null until initDeviceInfo runs, and String.replace throws NullPointerException when
   * given a null replacement.
   */
  static String deviceId = null;
  static String language = null;
  static String country = null;
  static String model = null;
  static String firmware = null;
  static String lineNumber = null;

  static String carrier = null;

  public static void sendTracking()
  {
    sendTrackingAsync(2);
  }

  // Record 1 of the store holds 1 once the server has answered a tracking call.
  public static boolean isTrackingDisabled() {
    // The default is false, so an empty store or any exception, such as a record shorter than four
    // bytes, leaves tracking enabled.
    boolean valueToRet = false;
    try
    {
      RecordStore saved = RecordStore.openRecordStore("rmsGLTracking", true);
      if (saved.getNumRecords() > 0)
      {
        byte[] buffer = saved.getRecord(1);
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer));
        if (dis.readInt() == 1)
        {
          valueToRet = true;
        }
        else
          valueToRet = false;
        dis.close();
      }
      else {
        valueToRet = false;
      }
      saved.closeRecordStore();
    } catch (Exception e) {
      logMessage("Er: " + e);
    }
    return valueToRet;
  }

  public static void initDeviceInfo(GameInfo gi, TelephonyManager tm)
  {
    deviceId = tm.getDeviceId();
    // Devices without a readable id give null; an empty value keeps the placeholder fillable.
    if (deviceId == null)
      deviceId = "";

    Locale locale = Locale.getDefault();
    language = locale.getLanguage();
    country = locale.getCountry();
    model = Build.MODEL;
    firmware = Build.VERSION.RELEASE;

    carrier = GameInfo.platformName;

    gameId = GameInfo.gameName;
    gameVersion = GameInfo.VERSION;
    igpVersion = GameInfo.igpVersionSource;
    lineNumber = tm.getLine1Number();
    if (lineNumber == null)
      lineNumber = "00";
  }

  /**
   * Applies one replace per placeholder, each to the result of the previous one.
   */
  static String buildUrl(String serverUrlTemplate)
  {
    String serverUrl = serverUrlTemplate.replace("#GAME#", gameId);

    serverUrl = serverUrl.replace("#COUNTRY#", country);
    serverUrl = serverUrl.replace("#LANG#", language);
    serverUrl = serverUrl.replace("#VERSION#", gameVersion);
    serverUrl = serverUrl.replace("#DEVICE#", model);
    serverUrl = serverUrl.replace("#FIRMWARE#", firmware);
    serverUrl = serverUrl.replace("#ID#", deviceId);
    serverUrl = serverUrl.replace("#IGP_VERSION#", igpVersion);
    serverUrl = serverUrl.replace("#LINE_NUMBER#", lineNumber);
    serverUrl = serverUrl.replace("#CARRIER#", carrier);
    // Spaces are stripped from the whole URL, so a model "Nexus One" is sent as "NexusOne"; no
    // other characters are encoded.
    serverUrl = serverUrl.replace(" ", "");
    return serverUrl;
  }

  /**
   * The body is empty, so the messages built by this class and by TrackingTask produce no output.
   */
  static void logMessage(String msg)
  {
  }

  public static boolean saveTrackingState(boolean disabled)
  {
    // Written as a four-byte int, 1 for disabled and 0 otherwise, which is the value
    // isTrackingDisabled reads back.
    int state = 0;
    if (disabled)
      state = 1;
    boolean opResult = true;
    try {
      RecordStore saved = RecordStore.openRecordStore("rmsGLTracking", true);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeInt(state);
      byte[] buffer = baos.toByteArray();

      // Overwrites record 1 if the store already has records; otherwise it adds the first record.
      if (saved.getNumRecords() > 0)
        saved.setRecord(1, buffer, 0, buffer.length);
      else {
        saved.addRecord(buffer, 0, buffer.length);
      }
      saved.closeRecordStore();
      baos.close();
      dos.close();
    } catch (Exception e) {
      logMessage("Er: " + e);
      // Any failure, including failing to open the store, returns false, and TrackingTask ignores
      // this result.
      opResult = false;
    }
    return opResult;
  }

  /**
   * Each call starts a new thread and returns at once; the request and the store update run on
   * that thread.
   */
  public static void sendTrackingAsync(int timeoutMs)
  {
    (new Thread(new TrackingTask())).start();
  }
}
