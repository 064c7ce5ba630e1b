/*
 * Tests the "nos" channel's upload and cancel calls against a loopback storage server that keeps
 * its objects under the app cache directory. Each test writes a pseudo-random file, calls upload,
 * then listens on that file's own event channel and polls until the newest event names the
 * expected end: onSuccess, onFailure or onCanceled. The assertions check rising progress,
 * byte-for-byte storage on the server, a 403 refusal without a token, a failure when no path is
 * given, and that a cancelled upload leaves no object. setUp and tearDown pair the server and
 * channel lifecycles so each test starts fresh.
 */
package com.netease.nos.flutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.media.AppChannels;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;

import localserver.StorageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 48: "nos" upload / cancel with events on "nos/nosEvents<fileName>", kept by the loopback storage server. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class NosUploadTest {
    /**
     * Recreated in setUp and closed in tearDown, so events never carry over between tests.
     */
    private AppChannels dart;
    private StorageServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // The cache directory holds both the source files and the server's storage folder.
        dir = RuntimeEnvironment.getApplication().getCacheDir();
        server = StorageServer.start(new File(dir, "storage"));
        dart = new AppChannels();
    }

    @After
    public void tearDown() {
        dart.close();
        server.stop();
    }

    /**
     * Seeding Random with the size makes content depend only on size, so two 1000-byte files get
     * identical bytes.
     */
    private File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File f = new File(dir, name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /**
     * Bucket and content type are fixed; a null token is passed through to test refusal.
     */
    private Object upload(String name, File f, String token) {
        return dart.call("nos", "upload", AppChannels.map("fileName", name, "filePath", f.getPath(), "token", token,
                "bucket", "pics", "contentType", "image/jpeg"));
    }

    /**
     * Yields null until the newest event on the file's channel has the wanted name, then returns
     * the whole list including earlier progress events.
     */
    private List<Object> awaitEnd(String name, String last) throws Exception {
        return AppChannels.await(() -> {
            List<Object> e = dart.events("nos/nosEvents" + name);
            return !e.isEmpty() && last.equals(((Map<String, Object>) e.get(e.size() - 1)).get("event")) ? e : null;
        });
    }

    @Test
    public void uploadReportsProgressThenSuccessAndTheServerKeepsTheBytes() throws Exception {
        File f = file("avatar.jpg", 300 * 1024);
        // The call answers with the file name at once; progress and the result arrive later as
        // events.
        assertEquals("user/1/avatar.jpg", upload("user/1/avatar.jpg", f, "t-123"));
        // Listening starts only after the upload call, so the assertions require events sent
        // before this point to still be delivered.
        dart.listen("nos/nosEvents" + "user/1/avatar.jpg");
        List<Object> events = awaitEnd("user/1/avatar.jpg", "onSuccess");
        double last = 0;
        // Every event but the last must be onProcess with strictly rising progress.
        for (Object e : events.subList(0, events.size() - 1)) {
            Map<String, Object> m = (Map<String, Object>) e;
            assertEquals("onProcess", m.get("event"));
            assertTrue((Double) m.get("progress") > last);
            last = (Double) m.get("progress");
        }
        // More than three events means at least three progress steps for the 300 KiB file.
        assertTrue(events.size() > 3);
        assertEquals(100.0, last, 0);
        // The success event carries the local file path.
        assertEquals(f.getPath(), ((Map<String, Object>) events.get(events.size() - 1)).get("filePath"));
        assertArrayEquals(Files.readAllBytes(f.toPath()),
                Files.readAllBytes(server.objectFile("pics", "user/1/avatar.jpg").toPath()));

        // A second upload reports on its own channel only.
        upload("b.jpg", file("b.jpg", 1000), "t");
        // Waiting for the stored object, then sleeping and idling the main looper, lets b.jpg's
        // events be posted before anyone listens.
        AppChannels.await(() -> server.objectFile("pics", "b.jpg").exists());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        dart.listen("nos/nosEvents" + "b.jpg");
        // A 1000-byte file gives exactly one progress event and one success event.
        assertEquals(2, awaitEnd("b.jpg", "onSuccess").size());
        // The first file's channel gains nothing from the second upload.
        assertEquals(events.size(), dart.events("nos/nosEvents" + "user/1/avatar.jpg").size());
    }

    @Test
    public void uploadWithoutTokenIsRefused() throws Exception {
        upload("a.jpg", file("a.jpg", 1000), null);
        dart.listen("nos/nosEvents" + "a.jpg");
        // Once the last event is onFailure, the first one is read as the failure and its exception
        // must mention the server's 403.
        Map<String, Object> failure = (Map<String, Object>) awaitEnd("a.jpg", "onFailure").get(0);
        assertTrue(failure.get("exception").toString().contains("403"));
        assertFalse(server.objectFile("pics", "a.jpg").exists());
    }

    @Test
    public void uploadThatCannotStartReportsFailure() throws Exception {
        // Without filePath the call still returns the name; the only event is then a failure.
        assertEquals("nopath.jpg", dart.call("nos", "upload", AppChannels.map("fileName", "nopath.jpg", "token", "t",
                "bucket", "pics", "contentType", "image/jpeg")));
        dart.listen("nos/nosEvents" + "nopath.jpg");
        assertEquals(1, awaitEnd("nopath.jpg", "onFailure").size());
    }

    @Test
    public void cancelStopsTheUpload() throws Exception {
        // 8 << 20 is 8 MiB, large enough that the cancel lands before the upload finishes.
        upload("big.bin", file("big.bin", 8 << 20), "t");
        // An empty name cancels nothing.
        assertEquals(null, dart.call("nos", "cancel", AppChannels.map("fileName", "")));
        assertEquals(null, dart.call("nos", "cancel", AppChannels.map("fileName", "big.bin")));
        dart.listen("nos/nosEvents" + "big.bin");
        List<Object> events = awaitEnd("big.bin", "onCanceled");
        // No event in the list may report success.
        for (Object e : events) assertFalse("onSuccess".equals(((Map<String, Object>) e).get("event")));
        assertFalse(server.objectFile("pics", "big.bin").exists());
    }
}
