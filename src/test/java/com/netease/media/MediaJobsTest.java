/*
 * Checks the "media" method channel, called with the JSON codec, and the pigeon
 * MediaHostApi.saveImageToAlbum message against Robolectric's media store. Each test builds a
 * fresh AppChannels and listens on "mediaInfoEvent" before anything is sent, so every video row
 * the app streams is recorded. getVideoInfo answers at once, then streams one row per video and
 * finally a row with empty mediaData, which rowsUntilEnd waits for. addVideos seeds three rows
 * with chosen dates and one duration, and column reads values back to build the expected results.
 * The save tests encode the request map with the standard message codec, poll for the reply, then
 * query the store for the written image.
 */
package com.netease.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.netease.image.save.SaveImageHandler;

import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 43-44: the "media" channel (JSON) with rows on "mediaInfoEvent", and MediaHostApi.saveImageToAlbum. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * This is a pigeon channel, so the request is a plain StandardMessageCodec map, not an encoded
     * method call.
     */
    private static final String SAVE = "dev.flutter.pigeon.MediaHostApi.saveImageToAlbum";
    private Application app;
    private ShadowContentResolver resolver;
    private AppChannels dart;
    /**
     * The store ids in insertion order: a.mp4, b.mp4, c.mp4.
     */
    private long[] ids;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = shadowOf(app.getContentResolver());
        dart = new AppChannels();
        dart.listen("mediaInfoEvent");
    }

    /** Three videos, the one added second is the newest and has a duration. */
    private void addVideos() {
        // date_added values 100, 300 and 200 make the newest-first order b, c, a, which is ids[1],
        // ids[2], ids[0]; the sizes 1024, 2048 and 4096 tell the rows apart.
        ids = new long[]{addVideo("a.mp4", 100, 1024), addVideo("b.mp4", 300, 2048), addVideo("c.mp4", 200, 4096)};
        // Duration metadata is keyed by the row's _data path, which the store assigns on insert,
        // so the path is read back through column.
        ShadowMediaMetadataRetriever.addMetadata(column(ids[1], "_data"), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
    }

    /** A video row in Robolectric's media store, added the way a camera app would. */
    private long addVideo(String name, long dateAdded, long size) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        v.put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/");
        v.put(MediaStore.Video.Media.SIZE, size);
        Uri uri = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        ContentValues date = new ContentValues();
        date.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        app.getContentResolver().update(uri, date, null, null);
        // The id is the last path segment of the inserted row's URI.
        return ContentUris.parseId(uri);
    }

    private String column(long id, String name) {
        // Queries the Files table, which also holds the video rows, by _id; the result is null
        // when no row matches.
        try (Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{name},
                "_id=?", new String[]{String.valueOf(id)}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @After
    public void tearDown() {
        dart.close();
    }

    private Object media(String method, Object... kv) {
        // The arguments are wrapped in a JSONObject because the channel uses JSONMethodCodec.
        return dart.call("media", JSONMethodCodec.INSTANCE, method, new JSONObject(AppChannels.map(kv)));
    }

    private List<Object> rowsUntilEnd() throws Exception {
        return AppChannels.await(() -> {
            List<Object> e = dart.events("mediaInfoEvent");
            // The list counts as complete once its last event has empty mediaData; until then null
            // keeps await polling.
            return !e.isEmpty() && ((Map<String, Object>) ((Map<String, Object>) e.get(e.size() - 1)).get("mediaData")).isEmpty() ? e : null;
        });
    }

    private static List<String> ids(List<Object> events) {
        List<String> ids = new ArrayList<>();
        // The end row has no mediaId, so the last id in the list is null.
        for (Object e : events) ids.add((String) ((Map<String, Object>) ((Map<String, Object>) e).get("mediaData")).get("mediaId"));
        return ids;
    }

    @Test
    public void getVideoInfoSendsEachRowNewestFirstThenTheEndRow() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        addVideos();
        // An empty lastVideoId lists every video; the call itself answers null, and the rows
        // arrive afterwards on the event channel.
        assertEquals(null, media("getVideoInfo", "lastVideoId", ""));
        List<Object> events = rowsUntilEnd();
        assertEquals(Arrays.asList("" + ids[1], "" + ids[2], "" + ids[0], null), ids(events));
        Map<String, Object> first = (Map<String, Object>) ((Map<String, Object>) events.get(0)).get("mediaData");
        assertEquals("video", first.get("mediaType"));
        assertEquals(column(ids[1], "_data"), first.get("mediaPath"));
        // mediaSize comes from the SIZE column: 2048 for b.mp4.
        assertEquals(2048L, ((Number) first.get("mediaSize")).longValue());
        assertEquals(5000L, ((Number) first.get("mediaDuration")).longValue());
        // No thumbnail and no frame: no cover. A file without metadata has no duration.
        assertEquals("", first.get("cover"));
        Map<String, Object> second = (Map<String, Object>) ((Map<String, Object>) events.get(1)).get("mediaData");
        // c.mp4 has no duration metadata, so its row reports 0.
        assertEquals(0L, ((Number) second.get("mediaDuration")).longValue());
    }

    @Test
    public void getVideoInfoAfterLastVideoIdListsOnlyOlderIds() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        addVideos();
        media("getVideoInfo", "lastVideoId", "" + ids[2]);
        // With lastVideoId set to c's id, only ids below it are listed, b before a by date, then
        // the end row.
        assertEquals(Arrays.asList("" + ids[1], "" + ids[0], null), ids(rowsUntilEnd()));
        // A value that is not a number lists everything again.
        dart.events.clear();
        media("getVideoInfo", "lastVideoId", "abc");
        assertEquals(4, rowsUntilEnd().size());
    }

    @Test
    public void getVideoInfoWithoutPermissionAsksForItAndListsNothing() throws Exception {
        addVideos();
        // Without READ_EXTERNAL_STORAGE the call fails with code "no permission", and no rows are
        // sent.
        assertEquals("no permission", ((FlutterException) media("getVideoInfo", "lastVideoId", "")).code);
        // The permission request is posted to the main looper, so the looper is idled before the
        // shadow activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(dart.controller.get()).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(dart.controller.get()).getLastRequestedPermission().requestedPermissions);
        assertTrue(dart.events("mediaInfoEvent").isEmpty());
    }

    @Test
    public void insertVideo2MediaStoreAsksForTheFilesRow() throws Exception {
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4");
        video.getParentFile().mkdirs();
        // The file must exist; its 3000 zero bytes are only there to give it a size.
        Files.write(video.toPath(), new byte[3000]);
        media("insertVideo2MediaStore", "path", video.getPath(), "name", "clip");
        // The shadow resolver records every insert, and the first one must carry the file's path
        // and the MP4 MIME type.
        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(video.getPath(), row.getAsString(MediaStore.Video.Media.DATA));
        assertEquals("video/mp4", row.getAsString(MediaStore.Video.Media.MIME_TYPE));
        // A missing file asks for nothing.
        assertEquals(false, media("insertVideo2MediaStore", "path", "/nope.mp4", "name", "x"));
        assertEquals(1, resolver.getInsertStatements().size());
    }

    private Map<String, Object> save(Map<String, Object> request) throws Exception {
        Object[] reply = {null};
        dart.engine.getDartExecutor().handleMessageFromDart(SAVE, StandardMessageCodec.INSTANCE.encodeMessage(request),
                r -> reply[0] = StandardMessageCodec.INSTANCE.decodeMessage(r));
        return (Map<String, Object>) AppChannels.await(() -> reply[0]);
    }

    @Test
    public void saveImageToAlbumWritesTheImageUnderPictures() throws Exception {
        File image = new File(app.getCacheDir(), "cat.jpg");
        Files.write(image.toPath(), "JPEGDATA".getBytes());
        Map<String, Object> result = (Map<String, Object>) save(AppChannels.map(
                "path", image.getPath(), "name", "cat.jpg", "targetDir", "News")).get("result");
        assertEquals(true, result.get("success"));
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "mime_type"}, "_display_name=?", new String[]{"cat.jpg"}, null)) {
            assertTrue(c.moveToFirst());
            // The file must land under Pictures/News; the name may gain a suffix of dashes and
            // digits before the extension.
            assertTrue(c.getString(0), c.getString(0).matches(".*/Pictures/News/cat[-0-9]*\\.jpg"));
            assertEquals("image/jpeg", c.getString(1));
            assertEquals("JPEGDATA", new String(Files.readAllBytes(new File(c.getString(0)).toPath())));
        }
    }

    @Test
    public void saveImageToAlbumRules() throws Exception {
        Map<String, Object> empty = (Map<String, Object>) save(AppChannels.map("path", "")).get("result");
        assertEquals(false, empty.get("success"));
        // An empty path fails at once with a message and writes nothing.
        assertEquals("path can't be empty", empty.get("msg"));
        // Without a name the file's own name gets a time prefix.
        File image = new File(app.getCacheDir(), "dog.png");
        Files.write(image.toPath(), "PNGDATA".getBytes());
        assertEquals(true, ((Map<String, Object>) save(AppChannels.map("path", image.getPath())).get("result")).get("success"));
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_display_name"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The display name must be digits, an underscore, then the source file's own name.
            assertTrue(c.getString(0), c.getString(0).matches("\\d+_dog\\.png"));
        }
        // A missing source fails with its message and leaves no empty entry behind.
        Map<String, Object> missing = (Map<String, Object>) save(AppChannels.map("path", "/nope/cat.png")).get("result");
        assertEquals(false, missing.get("success"));
        assertTrue((String) missing.get("msg"), ((String) missing.get("msg")).contains("cat.png"));
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_display_name"}, null, null, null)) {
            // Only the dog.png row exists, so the failed copy of the missing source left no entry.
            assertEquals(1, c.getCount());
        }
        // A value of the wrong type is answered with the error map.
        Map<String, Object> error = (Map<String, Object>) save(AppChannels.map("path", 5)).get("error");
        // An Integer path makes the handler throw, and the reply carries the exception's simple
        // class name as its code.
        assertEquals("ClassCastException", error.get("code"));
    }

    @Test
    public void saveImageToAlbumOnApi28WithoutActivityAnswersNoPermission() {
        // SDK_INT is a static field shared by later tests, so it is set to 28 only inside try and
        // reset to 35 in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            SaveImageHandler handler = new SaveImageHandler();
            // The handler gets a context but no activity, so it has nothing to request the
            // permission from.
            handler.setContext(app);
            Object[] reply = {"no reply"};
            handler.saveImageToAlbum(MediaPigeon.SaveImageRequest.fromMap(AppChannels.map("path", "/a/cat.jpg")),
                    r -> reply[0] = r.toMap());
            // The reply is the error object's map, and its code comes back as a Long.
            assertEquals(2047L, ((Map<String, Object>) reply[0]).get("code"));
            assertEquals("no permission", ((Map<String, Object>) reply[0]).get("msg"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
