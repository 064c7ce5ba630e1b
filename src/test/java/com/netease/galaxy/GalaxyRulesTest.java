package com.netease.galaxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.cm.galaxy.GalaxyHelper;

import analytics.collector.AnalyticsCollector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;

/** The core's rules: batches of BATCH_SIZE, the upload timer, events kept when an upload fails, timed segments. */
@RunWith(RobolectricTestRunner.class)
public class GalaxyRulesTest {
    private AnalyticsCollector collector;

    @Before
    public void setUp() throws Exception {
        j.b();
        j.executor.submit(() -> { }).get();
        synchronized (j.queue) {
            j.queue.clear();
        }
        j.a(RuntimeEnvironment.getApplication(), false, GalaxyHelper.buildConfig("RK", "c", "", "UA/1"));
        collector = new AnalyticsCollector(0);
    }

    @After
    public void tearDown() {
        collector.stop();
        System.clearProperty("galaxy.server");
    }

    @Test
    public void failedUploadKeepsEvents_thenSentInBatches() throws Exception {
        int deadPort;
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        System.setProperty("galaxy.server", "http://127.0.0.1:" + deadPort + "/galaxy/upload");
        for (int i = 0; i < j.BATCH_SIZE + 5; i++) {
            Galaxy.event("E" + i, null);
        }
        j.executor.submit(() -> { }).get();
        j.upload();
        assertEquals(j.BATCH_SIZE + 5, j.queue.size());

        System.setProperty("galaxy.server", collector.url());
        j.upload();
        assertEquals(0, j.queue.size());
        assertEquals(2, collector.uploads().size());
        assertEquals(j.BATCH_SIZE, new JSONObject(collector.uploads().get(0)).getJSONArray("events").length());
        assertEquals(5, new JSONObject(collector.uploads().get(1)).getJSONArray("events").length());
    }

    @Test
    public void fullBatchUploadedAtOnce_restOnTheTimer() throws Exception {
        System.setProperty("galaxy.server", collector.url());
        for (int i = 0; i < j.BATCH_SIZE - 1; i++) {
            Galaxy.event("B" + i, null);
        }
        j.executor.submit(() -> { }).get();
        assertTrue(collector.uploads().isEmpty());
        Galaxy.event("LAST", null);
        j.executor.submit(() -> { }).get();
        assertEquals(1, collector.uploads().size());
        assertEquals(0, j.queue.size());

        j.g();
        Galaxy.event("TIMED", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        j.executor.submit(() -> { }).get();
        assertEquals(2, collector.uploads().size());
    }

    @Test
    public void duChangeRecordsRunningSegmentAndRestarts_stopWithoutStartRecordsNothing() throws Exception {
        j.a("V", "a");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        j.c("V", "b");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        j.b("V", "b");
        j.b("V", "never");
        assertEquals(2, j.queue.size());
        assertEquals("a", j.queue.get(0).getJSONObject("kv").getString("tag"));
        assertEquals(300, j.queue.get(0).getLong("du"));
        assertEquals("b", j.queue.get(1).getJSONObject("kv").getString("tag"));
        assertEquals(200, j.queue.get(1).getLong("du"));
    }
}
