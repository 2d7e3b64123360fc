/*
 * Tests that creating the Start activity sends one install-tracking request over HTTP and then
 * stores a flag. Each test may launch a Python script on a free port, read that port from the
 * script's first output line and point the "tracking.server" system property at it; the script's
 * log file holds the requests, which waitForLines polls. Setup and teardown reset the URL
 * template, the property and the process so no test leaks into the next.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import com.solsatra.android.ANMP.GloftIMRT.HostRunner;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Install tracking from the activity's own start, against the stand-in server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Captured once at class load, so phone() can hand every test the same template whatever an
     * earlier test left in it.
     */
    private static final String TEMPLATE = TrackingManager.serverUrlTemplate;
    private Process server;

    @Before
    public void phone() {
        TrackingManager.serverUrlTemplate = TEMPLATE;
        HostRunner.phone();
    }

    @After
    public void stopServer() {
        System.clearProperty("tracking.server");
        if (server != null) {
            server.destroy();
        }
    }

    /**
     * Polls every 50 ms, at most 100 times (about 5 s), until the log has count lines; it then
     * returns what is there, or an empty list if no log exists, so callers can assert on too few
     * or too many lines.
     */
    private static List<String> waitForLines(File log, int count) throws Exception {
        for (int i = 0; i < 100 && (!log.exists() || Files.readAllLines(log.toPath()).size() < count); i++) {
            Thread.sleep(50);
        }
        return log.exists() ? Files.readAllLines(log.toPath()) : List.of();
    }

    /** Starts the stand-in server on a free port, points the tracking setting at it; returns its request log. */
    private File startServer() throws Exception {
        File log = File.createTempFile("tracking", ".log");
        // Removing the file means the existence check in waitForLines depends on the script
        // creating it.
        log.delete();
        server = new ProcessBuilder("python3", "stubs/tracking_server.py", "0", log.getPath()).start();
        // Blocks until the script prints its first line, read as the port the OS chose for the
        // requested port 0.
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("tracking.server", "http://localhost:" + port);
        return log;
    }

    @Test
    public void pingsTheServerOnceAndStoresTheFlag() throws Exception {
        File log = startServer();

        Robolectric.buildActivity(Start.class).create();
        List<String> requests = waitForLines(log, 1);
        assertEquals(1, requests.size());
        String request = requests.get(0);
        assertTrue(request, request.startsWith("/redir/hdloading.php?game=IMRT&"));
        assertTrue(request, request.contains("&udid=355000000000001&") && !request.contains("#"));
        // The flag is written off this thread, so it is polled up to 20 times, 50 ms apart.
        for (int i = 0; i < 20 && !TrackingManager.readTrackingFlag(); i++) {
            Thread.sleep(50);
        }
        assertTrue(TrackingManager.readTrackingFlag());

        Robolectric.buildActivity(Start.class).create();
        // A second request would have time to arrive; waitForLines then waits out its full limit
        // and the count must still be 1.
        Thread.sleep(500);
        assertEquals(1, waitForLines(log, 2).size());
    }

    @Test
    public void aDeviceWithoutAnIdStillPings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(null);
        File log = startServer();

        Robolectric.buildActivity(Start.class).create();
        List<String> requests = waitForLines(log, 1);
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).contains("&udid=&"));
    }

    @Test
    public void withoutAServerNoFlagIsStored() throws Exception {
        int closedPort;
        // Binding port 0 yields a free port, closed at once, so the request most likely finds
        // nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("tracking.server", "http://localhost:" + closedPort);
        Robolectric.buildActivity(Start.class).create();
        // There is no completion signal to wait on, so a fixed second passes before checking that
        // no flag was stored.
        Thread.sleep(1000);
        assertFalse(TrackingManager.readTrackingFlag());
    }
}
