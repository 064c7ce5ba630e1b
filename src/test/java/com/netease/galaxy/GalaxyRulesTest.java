/*
 * Tests the analytics core's batching, upload timer and timed segments against a local
 * AnalyticsCollector, choosing the upload endpoint through the "galaxy.server" system property.
 * Each test starts from a stopped core and an emptied queue. To wait for GalaxyCore.executor, the
 * test submits an empty task and blocks on its future, so earlier events have reached the queue
 * before any assertion runs. Tests read GalaxyCore.queue directly and call upload or start
 * themselves, so they depend on these package-level members.
 */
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
        // The order matters: stop first, then drain the executor, then clear under the queue's own
        // lock, so no task left from an earlier test adds events after the clear.
        GalaxyCore.stop();
        GalaxyCore.executor.submit(() -> { }).get();
        synchronized (GalaxyCore.queue) {
            GalaxyCore.queue.clear();
        }
        // Every test sends to this fresh configuration, so events from other test classes'
        // settings do not leak in.
        GalaxyCore.init(RuntimeEnvironment.getApplication(), false, GalaxyHelper.buildConfig("RK", "c", "", "UA/1"));
        collector = new AnalyticsCollector(0);
    }

    @After
    public void tearDown() {
        collector.stop();
        // The property is global to the JVM, so it is cleared after each test.
        System.clearProperty("galaxy.server");
    }

    @Test
    public void failedUploadKeepsEvents_thenSentInBatches() throws Exception {
        int deadPort;
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // the first upload fails to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        System.setProperty("galaxy.server", "http://127.0.0.1:" + deadPort + "/galaxy/upload");
        for (int i = 0; i < GalaxyCore.BATCH_SIZE + 5; i++) {
            Galaxy.event("E" + i, null);
        }
        GalaxyCore.executor.submit(() -> { }).get();
        GalaxyCore.upload();
        // The failed upload removes nothing: all BATCH_SIZE + 5 events are still queued.
        assertEquals(GalaxyCore.BATCH_SIZE + 5, GalaxyCore.queue.size());

        System.setProperty("galaxy.server", collector.url());
        GalaxyCore.upload();
        assertEquals(0, GalaxyCore.queue.size());
        // With BATCH_SIZE + 5 queued, one upload call sends two requests: a full batch of
        // BATCH_SIZE, then the remaining 5.
        assertEquals(2, collector.uploads().size());
        assertEquals(GalaxyCore.BATCH_SIZE, new JSONObject(collector.uploads().get(0)).getJSONArray("events").length());
        assertEquals(5, new JSONObject(collector.uploads().get(1)).getJSONArray("events").length());
    }

    @Test
    public void fullBatchUploadedAtOnce_restOnTheTimer() throws Exception {
        System.setProperty("galaxy.server", collector.url());
        for (int i = 0; i < GalaxyCore.BATCH_SIZE - 1; i++) {
            Galaxy.event("B" + i, null);
        }
        GalaxyCore.executor.submit(() -> { }).get();
        // BATCH_SIZE - 1 events trigger no upload; the next event fills the batch and uploads it
        // right away.
        assertTrue(collector.uploads().isEmpty());
        Galaxy.event("LAST", null);
        GalaxyCore.executor.submit(() -> { }).get();
        assertEquals(1, collector.uploads().size());
        assertEquals(0, GalaxyCore.queue.size());

        GalaxyCore.start();
        Galaxy.event("TIMED", null);
        // start arms the timer on the main looper; advancing it 30 seconds fires the timer, and
        // draining the executor lets the upload finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        GalaxyCore.executor.submit(() -> { }).get();
        assertEquals(2, collector.uploads().size());
    }

    @Test
    public void duChangeRecordsRunningSegmentAndRestarts_stopWithoutStartRecordsNothing() throws Exception {
        GalaxyCore.durationStart("V", "a");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // durationChange closes segment "a" at 300 ms and opens "b"; stopping "b" records 200 ms,
        // and stopping "never", which was not started, records nothing, so two events remain.
        GalaxyCore.durationChange("V", "b");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        GalaxyCore.durationStop("V", "b");
        GalaxyCore.durationStop("V", "never");
        assertEquals(2, GalaxyCore.queue.size());
        assertEquals("a", GalaxyCore.queue.get(0).getJSONObject("kv").getString("tag"));
        assertEquals(300, GalaxyCore.queue.get(0).getLong("du"));
        assertEquals("b", GalaxyCore.queue.get(1).getJSONObject("kv").getString("tag"));
        assertEquals(200, GalaxyCore.queue.get(1).getLong("du"));
    }
}
