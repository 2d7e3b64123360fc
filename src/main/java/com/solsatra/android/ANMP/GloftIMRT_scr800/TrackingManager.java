/*
 * initDeviceInfo fills static device, locale and game fields, and buildUrl substitutes them into
 * the #NAME# placeholders of a URL template. startTracking launches TrackingRequest threads that
 * check and update a one-int flag through readTrackingFlag and saveTrackingFlag. initDeviceInfo
 * has to run before buildUrl, because the device fields start null and String.replace throws
 * NullPointerException on a null replacement. Both flag methods share record 1 of the same record
 * store.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Locale;

/**
 * Install tracking: the tracking server is pinged until a request gets a successful
 * response, which is stored as a flag in the record store.
 */

public class TrackingManager {
        
    static String serverUrlTemplate = "http://tracking.example/redir/hdloading.php?game=#GAME#&country=#COUNTRY#&lg=#LANG#&ver=#IGP_VERSION#&device=#DEVICE#&f=#FIRMWARE#&udid=#ID#&g_ver=#VERSION#&line_number=#LINE_NUMBER#&2D=1&carrier=#CARRIER#";

	//timeout to wait for the connection (in millis)
	static int connectTimeout = 1500; 

	static String deviceId, language, country, deviceModel, firmwareVersion;
	
	static String carrier, lineNumber;
	
	private static String gameId = "";
	
	private static String gameVersion = "";
	
	private static String igpVersion = "2.1";

    /**
     * Each call starts one new thread; whether a request is sent is decided inside that thread
     * from the stored flag.
     */
    public static void startTracking() {

    	startPingThread(2);
    }

    public static boolean trackingEnabled = false;

    /**
     * Check if the game was successfully tracked already.
     * @return tracking completion flag
     */
    public static boolean readTrackingFlag() {	boolean b = false;
    	
    	// The record holds the 4-byte int written by saveTrackingFlag, and only the value 1 reads
    	// as true. Opening with create set makes an empty store on first use, which reads as
    	// false, and any exception also leaves false.
    	try {
			byte [] buffer = null; 
			RecordStore rs = RecordStore.open("rmsGLTracking", true);
			if (rs.getNumRecords() > 0){
				buffer = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			    DataInputStream input = new DataInputStream(bais);
			    int value = input.readInt();
			    b = value == 1;
			    input.close();
			}else{
				b = false;
			}			
			rs.close();
		} catch (Exception e) {
			String s = "Er: " + e;
		}
		
		return b;
    }

    /**
     * Initialize all device/user data that needed for tracking.
     */

    public static void initDeviceInfo(GameCore data, TelephonyManager phoneManager) {
	    
    	//Read device identifier 
	    deviceId = phoneManager.getDeviceId();
	    // A device without an identifier still fills the placeholder.
	    if (deviceId == null) {
			deviceId = "";
		}
	    
	    //Get user locale and country
	    Locale locale = java.util.Locale.getDefault();
	    // Locale values are captured per call, so a later locale change only shows after
	    // initDeviceInfo runs again.
	    language = locale.getLanguage();
	    country = locale.getCountry();
	    
	    //Device model and firmware
	    deviceModel = android.os.Build.MODEL;
	    firmwareVersion = android.os.Build.VERSION.RELEASE;
        // The carrier placeholder is filled from GameCore.platformName, not from the
        // TelephonyManager.
        carrier = GameCore.platformName;
        gameId = GameCore.gameName;
        gameVersion = GameCore.VERSION;
        igpVersion = GameCore.igpVersionSource;
        lineNumber = phoneManager.getLine1Number();
        // A null line number becomes "00", so buildUrl never receives null for it.
        if (lineNumber == null) {
			lineNumber = "00";
		}
		
	}


	static String buildUrl(String serverURL) {

    	String command = serverURL;
    	
        command = command.replace("#GAME#", gameId);

        command = command.replace("#COUNTRY#", country);

        command = command.replace("#LANG#", language);

        // #VERSION# cannot match inside #IGP_VERSION#, where an underscore precedes VERSION, so
        // these two replacements may run in either order.
        command = command.replace("#VERSION#", gameVersion);

        command = command.replace("#DEVICE#", deviceModel);

        command = command.replace("#FIRMWARE#", firmwareVersion);
        
        command = command.replace("#ID#", deviceId);
        
        command = command.replace("#IGP_VERSION#", igpVersion);
        
        command = command.replace("#LINE_NUMBER#", lineNumber);
        
        command = command.replace("#CARRIER#", carrier);

        // Spaces are removed from the whole result, including inside substituted values: a model
        // named "AB 12" is sent as "AB12".
        command = command.replace(" ", "");	

        return command;

    }
    
    // Logging is disabled.
    static void log(String s) {
    }
    
    /**
     * Writes 1 or 0 as a 4-byte int, updating record 1 when the store already has records and
     * adding one otherwise. Returns true only when every step completes without an exception.
     */
    public static boolean saveTrackingFlag(boolean flag) {

		boolean b = false;
		try {
			int f;
			if (flag) {
				f = 1;
			} else {
				f =  0;
			}
			RecordStore rs = RecordStore.open("rmsGLTracking", true);
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    DataOutputStream outputStream = new DataOutputStream(baos);
		    outputStream.writeInt(f);
		    byte[] buffer = baos.toByteArray(); 
			if (rs.getNumRecords() > 0){
				rs.setRecord(1, buffer,0, buffer.length); 
			}else{
				rs.addRecord(buffer, 0, buffer.length);
			}
			rs.close();
			baos.close(); 
			outputStream.close();
			b = true;
		} catch (Exception e) {
			String s = "Er: " + e;
		}
		
		return b;
	
    }
    
    /**
     * Returns as soon as the thread starts, without waiting for the request to finish.
     */
    public static void startPingThread(final int attempt){
    	
    	Thread thread;
    	
    	thread = new Thread(new TrackingRequest());
		
		thread.start();
    	
    }
    
    
}
