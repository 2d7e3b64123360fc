/*
 * Runnable that sends one GET to the filled-in tracking URL unless a stored flag says an earlier
 * request succeeded. Every response code is saved as the flag (code == 200), so after a non-200
 * reply the next run tries again. An exception thrown before the save leaves the flag unchanged.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr854;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

final class ServerPingTask implements Runnable {
	@Override
	public void run() {
		try {
			if (AdsTracker.isTrackingEnabled()) {
				return;
			}

			String serverURL = AdsTracker.buildUrl(AdsTracker.serverUrl);
			AdsTracker.logMessage("serverURL " + serverURL);
			URL url = new URL(serverURL);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			try {
				urlConnection.setConnectTimeout(AdsTracker.connectTimeout);
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty("Connection", "close");

				int response = urlConnection.getResponseCode();
				AdsTracker.saveTrackingFlag(response == HttpURLConnection.HTTP_OK);

				AdsTracker.logMessage("response: " + response);
			} finally {
				// Runs after a response and also when any call above throws.
				urlConnection.disconnect();
			}
		} catch (UnknownHostException exc) {
			AdsTracker.logMessage("No internet avaliable");
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
}
