/*
 * Gathers device, locale and app details into static fields, fills them into a tracking URL
 * template, and keeps a one-int success flag in the "rmsGLTracking" record store. initDeviceInfo
 * must run before buildUrl, because String.replace throws on a null replacement. start2 and
 * startPingThread start a ServerPingTask thread. That task reads the flag with isTrackingEnabled,
 * skips the request when the flag is set, and otherwise stores whether the GET returned HTTP 200
 * through saveTrackingFlag.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr854;

import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Locale;

public class AdsTracker {
	static String deviceId;
	static String language;
	static String country;
	static String model;
	static String firmware;

	static String lineNumber;
	static String carrier;

    private static String gameId = "";
    private static String versionName ="";
    private static String igpVersion ="2.1";

	/**
	 * Connect timeout in milliseconds, handed to HttpURLConnection.setConnectTimeout by
	 * ServerPingTask.
	 */
	static int connectTimeout = 1500;
	public static boolean trackingEnabled = false;
	
	/**
	 * buildUrl has a replace call for each of the ten #...# tokens in this template.
	 */
	static String serverUrl = "http://ads.example/redir/hdloading.php?game=#GAME#&country=#COUNTRY#&lg=#LANG#&ver=#IGP_VERSION#&device=#DEVICE#&f=#FIRMWARE#&udid=#ID#&g_ver=#VERSION#&line_number=#LINE_NUMBER#&2D=1&carrier=#CARRIER#";

    // Logging is a no-op.
    static void logMessage(String msg) {
	}

	public static void start2(){
		AdsTracker.startPingThread(2);
	}
	
	public static boolean isTrackingEnabled() {
		boolean flag = false;
		try {
			// Opened with create set to true, so on a first run the store is empty and the method
			// returns false.
			RecordStore recs = RecordStore.open("rmsGLTracking", true);
			if (recs.getNumRecords() > 0) {
				// Reads record ID 1, the single record that saveTrackingFlag adds or overwrites.
				byte data[] = recs.getRecord(1);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				// Any stored int other than 1, including the 0 written after a failed ping, reads
				// as false.
				flag = (dis.readInt() == 1);
				dis.close();
			}
			recs.closeRecordStore();
		} catch (Exception ex) {
			// keep the value read so far
		}
		return flag;
	}

	public static void initDeviceInfo(AppInfo appInfo, TelephonyManager telMgr){
		// getDeviceId can return null, and null would make buildUrl throw, so an empty string is
		// used instead.
		deviceId = telMgr.getDeviceId();
		if (deviceId == null) {
			deviceId = "";
		}
		Locale locale = Locale.getDefault();
		language = locale.getLanguage();
		country = locale.getCountry();
		model = Build.MODEL;
		firmware = Build.VERSION.RELEASE;
		carrier = AppInfo.platformName;
		gameId = AppInfo.gameName;
		versionName = AppInfo.VERSION;
		igpVersion = AppInfo.igpVersionSource;
        lineNumber = telMgr.getLine1Number();

        //line number may not be available for all networks
        if (lineNumber == null) {
            lineNumber = "00";
        }
	}

	static String buildUrl(String serverURL) {
		// gameId, versionName and igpVersion start non-null, but the other fields start null until
		// initDeviceInfo assigns them.
		serverURL = serverURL.replace("#GAME#", gameId);
		serverURL = serverURL.replace("#COUNTRY#", country);
		serverURL = serverURL.replace("#LANG#", language);
		serverURL = serverURL.replace("#VERSION#", versionName);
		serverURL = serverURL.replace("#DEVICE#", model);
		serverURL = serverURL.replace("#FIRMWARE#", firmware);
		serverURL = serverURL.replace("#ID#", deviceId);
		serverURL = serverURL.replace("#IGP_VERSION#", igpVersion);
		serverURL = serverURL.replace("#LINE_NUMBER#", lineNumber);
		serverURL = serverURL.replace("#CARRIER#", carrier);
		
		// Spaces from any field are stripped after substitution, so a model of "Galaxy Nexus" goes
		// into the URL as "GalaxyNexus".
		serverURL = serverURL.replace(" ", "");

		return serverURL;
	}
	
	/**
	 * Writes the flag as a 4-byte int, 1 for true and 0 for false, and returns false if any step
	 * throws.
	 */
	public static boolean saveTrackingFlag(boolean flag) {
		try {
			int ev = 0;
			if (flag) {
				ev = 1;
			}
			RecordStore recs = RecordStore.open("rmsGLTracking", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(ev);
			byte[] data = baos.toByteArray();
			// Overwrites record 1 once one exists, so the store keeps a single record for
			// isTrackingEnabled to read.
			if (recs.getNumRecords() > 0) {
				recs.setRecord(1, data, 0, data.length);
			} else {
				recs.addRecord(data, 0, data.length);
			}
			recs.closeRecordStore();
			baos.close();
			dos.close();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	public static void startPingThread(int mode) {
		// Each call starts a separate thread, so repeated calls can run several pings at once.
		new Thread(new ServerPingTask()).start();
	}
}
