/*
 * Background task that checks the stored flag and, unless it is set, sends one GET to the built
 * tracking URL and stores whether the response code was 200.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

final class TrackingRequest implements Runnable {

	@Override
	final public void run() {
				
		try {	
			
			if (!TrackingManager.readTrackingFlag()) {
			
				String serverUrl = TrackingManager.buildUrl(TrackingManager.serverUrlTemplate);
				TrackingManager.log("serverURL " + serverUrl);

				HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();			    
				try {
				connection.setConnectTimeout(TrackingManager.connectTimeout);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Connection", "close");

				int response = connection.getResponseCode();
				
				// Any other code stores false, so a later run sends the request again.
				TrackingManager.saveTrackingFlag(response == 200);
				
				TrackingManager.log("response: " + response);
				} finally {
					connection.disconnect();
				}
			}

			
		} catch(UnknownHostException e) {
			TrackingManager.log("No internet avaliable");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
