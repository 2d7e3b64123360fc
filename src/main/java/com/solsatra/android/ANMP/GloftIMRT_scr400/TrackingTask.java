/*
 * Runs one tracking request on its own thread: unless the stored flag disables tracking, it sends
 * a GET to the URL from AdTracker.buildUrl and stores whether the response code was 200, so a
 * successful request stops later ones.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

final class TrackingTask
  implements Runnable
{
  public void run()
  {
    try
    {
      if (!AdTracker.isTrackingDisabled())
      {
        String url = AdTracker.buildUrl(AdTracker.serverUrlTemplate);
        AdTracker.logMessage("serverURL " + url);
        HttpURLConnection urlCon = (HttpURLConnection)new URL(url).openConnection();
        try
        {
        urlCon.setConnectTimeout(AdTracker.connectTimeout);
        urlCon.setRequestMethod("GET");
        urlCon.setRequestProperty("Connection", "close");

        int response = urlCon.getResponseCode();
        // Any other code stores 0, so the next run tries again.
        AdTracker.saveTrackingState(response == 200);
        AdTracker.logMessage("response: " + response);
        }
        finally
        {
          // Runs even when getResponseCode throws, so the connection is always released.
          urlCon.disconnect();
        }
      }
    }
    catch (UnknownHostException e) {
      AdTracker.logMessage("No internet avaliable");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
