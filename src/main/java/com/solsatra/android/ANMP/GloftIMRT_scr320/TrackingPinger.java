/*
 * Runs one tracking request off the calling thread. It skips the request when the stored flag says
 * tracking is disabled. Otherwise it builds the URL from AdTracker's template and sends a GET with
 * a connect timeout and "Connection: close". It stores the result, so a 200 response disables
 * further pings and any other code leaves them enabled.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

final class TrackingPinger implements Runnable
{
    public void run() {
        try {
            boolean trackingDisabled = AdTracker.isTrackingDisabled();
            if (!trackingDisabled) {
                final String serverUrl = AdTracker.replaceTokens(AdTracker.trackingUrlTemplate);
                AdTracker.log("serverURL " + serverUrl);
                final HttpURLConnection openConnection = (HttpURLConnection)new URL(serverUrl).openConnection();
                try {
                openConnection.setConnectTimeout(AdTracker.connectTimeout);
                openConnection.setRequestMethod("GET");
                openConnection.setRequestProperty("Connection", "close");
                final int responseCode = openConnection.getResponseCode();
                // Writes the flag on every completed request: true for 200 and false for any other
                // code.
                AdTracker.setTrackingDisabled(responseCode == 200);
                AdTracker.log("response: " + responseCode);
                }
                finally {
                    // Runs whether or not the request threw, so the connection is always released.
                    openConnection.disconnect();
                }
            }
        }
        catch (UnknownHostException obj) {
            // A failed host lookup leaves the stored flag unchanged, so the next run tries again.
            AdTracker.log("No internet avaliable");
        }
        catch (Exception obj2) {
            obj2.printStackTrace();
        }
    }
}
