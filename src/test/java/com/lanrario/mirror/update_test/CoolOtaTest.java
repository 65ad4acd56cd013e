/*
 * Tests CoolOta's update check against a local JDK HttpServer. A system property points the check
 * at /update.json, whose body is the answer field, and /app.apk serves a 100000-byte payload. A
 * version code above the app's leads to a download into the external cache and an install activity
 * started with ACTION_VIEW; the same version, or a body that is not JSON, leads to no activity.
 * The check runs off the test thread, so both tests poll with sleeps, and answered counts served
 * answers so the second test can wait for each one.
 */
package com.lanrario.mirror.update_test;

import android.content.Intent;

import com.lanrario.mirror.Host;
import com.lanrario.mirror.activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoolOtaTest {
    private HttpServer server;
    private String base;
    /**
     * The field is volatile because the server thread reads it while the test thread writes it.
     */
    private volatile String answer;
    private final AtomicInteger answered = new AtomicInteger();
    private final byte[] apk = new byte[100000];

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < apk.length; i++) {
            // Fills the payload with a repeating pattern, not zeros, so a download that is cut
            // short or garbled fails the byte comparison.
            apk[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.json", exchange -> {
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            // The count goes up only after the body is written, so a waiting test knows the
            // response has gone out.
            answered.incrementAndGet();
        });
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ShadowSystemProperties.override("sys.airplay.ota.url", base + "/update.json");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void mainScreenInstallsANewerVersion() throws Exception {
        answer = "{\"version_code\": 3009, \"url\": \"" + base + "/app.apk\"}";
        Host.grantPermissions();
        Robolectric.buildActivity(MainActivity.class).setup();

        Intent install = null;
        // Polls up to 100 times at 50 ms, about five seconds in all, for the install activity.
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            install = shadowOf(Host.app()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Masking with FLAG_ACTIVITY_NEW_TASK checks that one flag whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(install.getData().getPath());
        assertEquals(new File(Host.app().getExternalCacheDir(), "update.apk"), file);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void theSameVersionOrABadAnswerInstallsNothing() throws Exception {
        // Going by the test's name, the first answer reports the installed version; the second is
        // not JSON.
        String[] answers = {"{\"version_code\": 3008, \"url\": \"" + base + "/app.apk\"}", "<html>not json"};
        for (String next : answers) {
            answer = next;
            int before = answered.get();
            new CoolOta(Host.app()).checkUpdate();
            // Waits until the server has answered this round, then 300 ms more, so any download or
            // activity start that would follow has time to show up.
            for (int i = 0; i < 100 && answered.get() == before; i++) {
                Thread.sleep(50);
            }
            Thread.sleep(300);
            assertEquals(before + 1, answered.get());
            assertNull(shadowOf(Host.app()).getNextStartedActivity());
        }
    }
}
