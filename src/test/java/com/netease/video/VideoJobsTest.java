/*
 * Drives the "video" channel and the "ntes/video_preload" channel through AppChannels, collecting
 * "initialized", "videoReady", "completed" and error events from "video/videoEvents". Sources
 * include a copied file given as a file URI or a plain path, a Flutter asset, a loopback HTTP
 * server that ignores Range, and an HLS master playlist that was preloaded into the cache.
 * Playback time is moved by idling the main looper with virtual time, so positions can be asserted
 * exactly. Other tests check system volume and brightness clamping, rejection before any player
 * exists, the "notImplemented" answer for unknown methods, and that preload fetches only the first
 * segments.
 */
package com.netease.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.media.AppChannels;
import com.sun.net.httpserver.HttpServer;

import io.flutter.plugin.common.FlutterException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 45-47: "video" with "video/videoEvents", device volume and brightness, "ntes/video_preload". */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * Single event channel shared by every player the tests create.
     */
    private static final String EVENTS = "video/videoEvents";
    private AppChannels dart;

    @Before
    public void setUp() {
        dart = new AppChannels();
    }

    @After
    public void tearDown() {
        dart.close();
    }

    /**
     * Method results come back as the returned value; refused calls come back as a
     * FlutterException object, which the tests cast.
     */
    private Object video(String method, Object args) {
        return dart.call("video", method, args);
    }

    /**
     * Scans every collected event for the first map with the given name, skipping non-map entries
     * such as error objects.
     */
    private Map<String, Object> awaitEvent(String name) throws Exception {
        return AppChannels.await(() -> {
            for (Object e : dart.events(EVENTS)) {
                if (e instanceof Map && name.equals(((Map<String, Object>) e).get("event"))) return (Map<String, Object>) e;
            }
            return null;
        });
    }

    /**
     * Moves Robolectric's virtual clock; no real time passes.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void createPlaySeekAndDisposeThenCreateAgain() throws Exception {
        // The player needs a real file, so the bundled asset is copied into the cache first.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sample.mp4");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("flutter_assets/video/sample.mp4")) {
            Files.copy(in, file.toPath());
        }
        // create answers with a numeric texture ID.
        assertTrue(video("create", AppChannels.map("uri", "file://" + file.getPath())) instanceof Number);
        dart.listen(EVENTS);
        Map<String, Object> initialized = awaitEvent("initialized");
        // The file says 3000 ms, 640x360 turned by 90 degrees.
        assertEquals(3000, initialized.get("duration"));
        assertEquals(360, initialized.get("width"));
        assertEquals(640, initialized.get("height"));

        video("play", null);
        awaitEvent("videoReady");
        // A base position is taken after videoReady, so the 1000 ms of virtual time must move it
        // exactly 1000 ms.
        long start = ((Number) video("position", null)).longValue();
        advance(1000);
        long played = ((Number) video("position", null)).longValue();
        assertEquals(1000L, played - start);
        video("pause", null);
        advance(500);
        // While paused, advancing time leaves the position unchanged.
        assertEquals(played, ((Number) video("position", null)).longValue());
        video("seekTo", AppChannels.map("location", 2500));
        assertEquals(null, video("setVolume", AppChannels.map("volume", 0.5)));
        // Playback speed is sent as a bare double rather than a map and answers true.
        assertEquals(true, video("setPlaybackSpeed", 2.0));
        video("play", null);
        // At speed 2.0, 250 ms covers 500 ms of media, from 2500 to the 3000 ms end.
        advance(250);
        assertEquals(3000L, ((Number) video("position", null)).longValue());
        awaitEvent("completed");

        // After dispose a new create prepares a new player and reports it again.
        video("dispose", null);
        // Clearing old events keeps awaitEvent from finding the first player's "initialized".
        dart.events.clear();
        // The asset name is relative to flutter_assets.
        video("create", AppChannels.map("asset", "video/sample.mp4"));
        dart.listen(EVENTS);
        assertEquals(3000, awaitEvent("initialized").get("duration"));
    }

    @Test
    public void createWithAPlainPathPlaysTheFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain.mp4");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("flutter_assets/video/sample.mp4")) {
            Files.copy(in, file.toPath());
        }
        // A path without the file scheme is accepted too.
        assertTrue(video("create", AppChannels.map("uri", file.getPath())) instanceof Number);
        dart.listen(EVENTS);
        assertEquals(3000, awaitEvent("initialized").get("duration"));
    }

    @Test
    public void unreadableSourcesGiveTheErrorEvent() throws Exception {
        video("create", AppChannels.map("uri", "file:///no/such.mp4"));
        dart.listen(EVENTS);
        // Errors arrive as a FlutterException in the event list rather than as a map.
        FlutterException e = (FlutterException) AppChannels.await(() -> dart.events(EVENTS).stream()
                .filter(x -> x instanceof FlutterException).findFirst().orElse(null));
        assertEquals("VideoError", e.code);
        assertTrue(e.getMessage().contains("FileNotFoundException"));
    }

    @Test
    public void systemVolumeAndBrightness() {
        // Without a player every method other than create/init is refused.
        assertEquals("Unknown textureId", ((FlutterException) video("getSystemVolume", null)).code);
        // Any create, even with an unreadable source, is enough for the volume and brightness
        // methods to be accepted.
        video("create", AppChannels.map("uri", "file:///no/such.mp4"));
        video("setSystemVolume", AppChannels.map("volume", 7));
        Map<String, Object> volume = (Map<String, Object>) video("getSystemVolume", null);
        assertEquals(15, volume.get("maxVolume"));
        assertEquals(7, volume.get("curVolume"));
        // 99 exceeds the maximum of 15 and is clamped to it.
        video("setSystemVolume", AppChannels.map("volume", 99));
        assertEquals(15, ((Map<String, Object>) video("getSystemVolume", null)).get("curVolume"));
        // -1.0 is read back before any brightness has been set.
        assertEquals(-1.0, (Double) video("getBrightness", null), 0.001);
        video("setBrightness", AppChannels.map("brightness", 0.3));
        assertEquals(0.3, (Double) video("getBrightness", null), 0.001);
        // 2.5 is clamped to 1.0.
        video("setBrightness", AppChannels.map("brightness", 2.5));
        assertEquals(1.0, (Double) video("getBrightness", null), 0.001);
        assertEquals("notImplemented", video("fly", null));
    }

    @Test
    public void httpMp4FromServerIgnoringRangePlays() throws Exception {
        byte[] mp4 = RuntimeEnvironment.getApplication().getAssets().open("flutter_assets/video/sample.mp4").readAllBytes();
        // Port 0 lets the system choose a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            // Every request gets 200 with the full body, even when a Range header asks for part of
            // it.
            x.sendResponseHeaders(200, mp4.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(mp4);
            }
        });
        server.start();
        try {
            video("create", AppChannels.map("uri", "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4"));
            dart.listen(EVENTS);
            assertEquals(3000, awaitEvent("initialized").get("duration"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void preloadKeepsTheFirstSegmentsForThePlayer() throws Exception {
        // Synchronized because server handler threads add to it while the test thread reads.
        List<String> hits = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            hits.add(path);
            // The master names variant a/index.m3u8 at 1280x720; each media playlist lists a 4.0 s
            // and a 2.5 s segment; any other path answers "DATA" plus the path.
            String body = path.endsWith("master.m3u8")
                    ? "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720\na/index.m3u8\n"
                    : path.endsWith(".m3u8") ? "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\nseg0.ts\n#EXTINF:2.5,\nseg1.ts\n#EXT-X-ENDLIST\n"
                    : "DATA" + path;
            // The bodies are ASCII, so the character count equals the byte count.
            x.sendResponseHeaders(200, body.length());
            try (OutputStream out = x.getResponseBody()) {
                out.write(body.getBytes());
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // init takes a 1 MiB cap and answers with the cache folder's path.
            String dir = (String) dart.call("ntes/video_preload", "init", AppChannels.map("maxSize", 1 << 20));
            assertEquals(new File(RuntimeEnvironment.getApplication().getCacheDir(), "video_preload").getPath(), dir);
            // The master must resolve to its variant, the second URL is already a media playlist,
            // and the mp4 must not be fetched; a segmentCount of 1 limits each playlist to seg0.
            assertEquals(null, dart.call("ntes/video_preload", "preload", AppChannels.map(
                    "urls", Arrays.asList(base + "/master.m3u8", base + "/b/list.m3u8", base + "/skip.mp4"), "segmentCount", 1)));
            AppChannels.await(() -> hits.contains("/a/seg0.ts") && hits.contains("/b/seg0.ts"));
            AppChannels.await(() -> {
                List<String> kept = new ArrayList<>();
                // Each kept segment is stored in a file ending in .exo whose content equals the
                // served body.
                for (File f : new File(dir).listFiles((d, n) -> n.endsWith(".exo"))) kept.add(new String(Files.readAllBytes(f.toPath())));
                return kept.contains("DATA/a/seg0.ts") && kept.contains("DATA/b/seg0.ts");
            });
            assertFalse(hits.contains("/a/seg1.ts"));
            assertFalse(hits.contains("/skip.mp4"));
            assertEquals("notImplemented", dart.call("ntes/video_preload", "clear", null));
            // The preload thread starts once: a second init is an error.
            assertTrue(dart.call("ntes/video_preload", "init", AppChannels.map("maxSize", 1)) instanceof FlutterException);

            // The player reads the preloaded playlists from the cache: no new request for them.
            int requests = hits.size();
            video("create", AppChannels.map("uri", base + "/master.m3u8"));
            dart.listen(EVENTS);
            Map<String, Object> initialized = awaitEvent("initialized");
            // 4.0 s plus 2.5 s gives 6500 ms, and the width comes from the master's RESOLUTION.
            assertEquals(6500, initialized.get("duration"));
            assertEquals(1280, initialized.get("width"));
            // An unchanged request count shows both playlists were read from the preload cache.
            assertEquals(requests, hits.size());
        } finally {
            server.stop(0);
        }
    }
}
