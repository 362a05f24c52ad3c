/*
 * Brings up the local web service the way the home screen does and calls it over loopback. An
 * AppServer runs around each test, and NetConfig's base URL is reset afterwards. The test stores a
 * free port under "webPort" and marks the app debuggable. It then sets up XHomeActivity and picks
 * the WebService intent out of the started-service queue. It starts the service with that intent
 * and reads two endpoints through get, expecting a 200 success envelope and a 400 failure
 * envelope.
 */
package com.telrazo.bookshelf.service;

import android.content.Intent;

import com.quaranix.valvivel.home.XHomeActivity;
import com.telrazo.bookshelf.MApplication;
import com.valvivel.encryptnet.net.data.NetConfig;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local web service as Home starts it, answering on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    /**
     * Created fresh in startServer and stopped in stopServer, so each test gets its own running
     * server.
     */
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
        // NetConfig is static, shared across tests in the same JVM, so the base URL is cleared
        // after every test rather than left set for the next one.
        NetConfig.setBaseUrl(null);
    }

    /**
     * Returns the body decoded as UTF-8 and passes the status code out through the one-element
     * array. For 400 and above, getInputStream would throw, so the error stream is read instead; a
     * 400 reply therefore comes back as its body rather than an exception.
     */
    private static String get(String url, int[] status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        status[0] = c.getResponseCode();
        try (InputStream in = status[0] < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void homeStartsItAndItServesTheSourcesAndRejectsAChapterListWithoutUrl() throws Exception {
        int port;
        // Port 0 makes the OS pick an unused port; the socket is closed at once so the web service
        // can bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // commit writes synchronously, so the port is stored before the home screen is set up and
        // reads it.
        MApplication.getConfigPreferences().edit().putInt("webPort", port).commit();
        // Home starts it in debuggable builds only
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        Robolectric.buildActivity(XHomeActivity.class).setup();
        Intent started = null;
        // Draining the queue visits every service the home screen started; the last one whose
        // component is WebService is kept.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (WebService.class.getName().equals(i.getComponent().getClassName())) started = i;
        }
        assertNotNull(started);
        // The service is started with the exact intent the home screen sent (flags 0, start id 1),
        // so it sees the same extras.
        ServiceController<WebService> service = Robolectric.buildService(WebService.class, started).create().startCommand(0, 1);
        try {
            int[] status = new int[1];
            String sources = get("http://127.0.0.1:" + port + "/getSources", status);
            assertEquals(200, status[0]);
            assertTrue(sources, sources.startsWith("{\"isSuccess\":true,\"data\":["));
            // The same status array is reused; its single slot now holds this second request's
            // code.
            String noUrl = get("http://127.0.0.1:" + port + "/getChapterList", status);
            assertEquals(400, status[0]);
            assertTrue(noUrl, noUrl.contains("\"isSuccess\":false"));
        } finally {
            // Destroyed in finally so the port is released even when an assertion fails.
            service.destroy();
        }
    }
}
