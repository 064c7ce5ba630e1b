/*
 * Media store helpers for the plugin. They cover a paged video query that streams each entry as an
 * event, and a thumbnail lookup that falls back to saving an extracted frame as a cached JPEG.
 * There are also duration reads from metadata, runtime permission helpers and insertion of a video
 * row. queryVideos runs on a background thread, and each event is posted to the main looper, so
 * EventSinkQueue is used only on the main thread. One query emits one "updateData" map per video,
 * then one with an empty mediaData map as the end marker.
 */
package com.netease.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaUtils {
    /**
     * Created at class load and bound to the main looper, so it can post from any thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 查询系统相册中的视频文件，每条结果都会通过回调发送
     */
    public static List<MediaInfo> queryVideos(Context context, ContentResolver resolver,
                                              long lastId, EventSinkQueue callback) {
        List<MediaInfo> list = new ArrayList<>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        // When lastId is positive, only rows with an ID below it are read, newest added first.
        // Otherwise the filter is ID greater than lastId, which with -1 or 0 matches every row.
        // Example: lastId 500 reads rows with an ID below 500.
        if (lastId > 0) {
            cursor = resolver.query(uri,null,MediaStore.Video.Media._ID + "< ?",
                    new String[] {lastId + ""}, MediaStore.Video.Media.DATE_ADDED + " DESC");
        } else {
            cursor = resolver.query(uri,null, MediaStore.Video.Media._ID + "> ?",
                new String[] {lastId + ""}, MediaStore.Video.Media.DATE_ADDED + " DESC");
        }
        // A null cursor still sends the end marker, so the Dart side sees the stream of this query
        // finish.
        if (cursor == null) {
            postUpdate(null, callback);
            return list;
        }
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            String type = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
            int isPrivate = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.IS_PRIVATE));
            // Each row may decode a frame and write a JPEG, and it opens the file for its
            // duration, so the query's cost grows with the number of rows.
            String cover = getThumbnail(context, resolver, id, path);
            long duration = getDuration(path);

            // Width and height are measured on the cover image, not on the video. If the cover is
            // "" or cannot be decoded, both are reported as -1.
            BitmapFactory.Options options = new BitmapFactory.Options();
            //设置为true，只解析尺寸，不生成Bitmap对象
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cover, options);
            //通过options获取图片的高和宽
            int height = options.outHeight;
            int width = options.outWidth;
            MediaInfo info = new MediaInfo();
            info.setId(id);
            info.setType("video");
            info.setPath(path);
            info.setCover(cover);
            info.setDate(date);
            info.setSize(size);
            info.setWidth(width);
            info.setHeight(height);
            info.setPrivate(isPrivate);
            info.setDuration(duration);
            list.add(info);
            // Entries are posted in cursor order, one per row.
            postUpdate(info, callback);
        }
        // A null entry becomes an empty mediaData map, and that empty map marks the end.
        postUpdate(null, callback);
        cursor.close();
        return list;
    }

    private static void postUpdate(MediaInfo result, EventSinkQueue callback) {
        // Posting to the main looper keeps every sink call on the main thread, which Flutter
        // requires for channel messages.
        mainHandler.post(() -> sendUpdate(result, callback));
    }

    private static void sendUpdate(MediaInfo result, EventSinkQueue callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "updateData");
        map.put("mediaData", toMap(result));

        callback.success(map);
    }

    /**
     * The ID is sent as a string, and the other numbers are sent as numbers. A null info gives an
     * empty map.
     */
    private static Map<String, Object> toMap(MediaInfo info) {
        Map<String, Object> map = new HashMap<>();
        if (info != null) {
            try {
                map.put("mediaId", String.valueOf(info.getId()));
                map.put("mediaType", info.getType());
                map.put("mediaPath", info.getPath());
                map.put("mediaDate", info.getDate());
                map.put("mediaSize", info.getSize());
                map.put("mediaWidth", info.getWidth());
                map.put("mediaHeight", info.getHeight());
                map.put("mediaDuration", info.getDuration());
                map.put("isPrivate", info.getIsPrivate());
                map.put("cover", info.getCover());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 获取视频缩略图路径
     */
    public static String getThumbnail(Context context, ContentResolver resolver, long videoId, String videoPath) {
        // Tries three sources in order: the media store thumbnail, if its file exists; the cached
        // cover in the app cache directory; and a newly extracted frame saved as the cover.
        // Returns "" if all three fail.
        Cursor cur = null;
        String thumbnailPath = "";
        boolean thumbnailExists = false;
        try {
            cur = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{videoId + ""}, null);
        } catch (Exception e){
            e.printStackTrace();
        }
        if (cur != null) {
            // Only the first matching thumbnail row is used.
            if (cur.moveToFirst()) {
                thumbnailPath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
            }
            cur.close();
        }
        if (TextUtils.isEmpty(thumbnailPath)) {
            thumbnailExists = false;
        } else {
            File f = new File(thumbnailPath);
            thumbnailExists = f.exists();
        }
        // The cached cover is keyed by video ID only, so once written it is reused without
        // checking the video again.
        if (!thumbnailExists) {
            //已经生成本地化封面
            File cover = getCoverFile(context, videoId);
             if (cover.exists()) {
                 return cover.getAbsolutePath();
             } else {
                 Bitmap bitmap = extractFrame(resolver, videoPath, videoId);
                 thumbnailPath = saveCover(context, bitmap, videoId);
             }
        }
        return thumbnailPath;
    }

    public static Bitmap extractFrame(ContentResolver resolver, String filePath, long videoId) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = null;
        try {
            // Returns null if the file cannot be opened or no frame can be taken.
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // release declares IOException here, so it is rethrown unchecked instead of being
                // declared by this method.
                retriever.release();
            } catch (IOException e) {
                throw rethrowUnchecked(e);
            }
        }
        return bitmap;
    }

    // Lets a checked exception propagate without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception object is thrown
        // unchanged. The RuntimeException return type lets a caller write throw, so the compiler
        // sees that branch end.
        throw (T) thrown;
    }

    private static File getCoverFile(Context context, long videoId) {
        // Example: video ID 42 maps to "<cacheDir>/gulu_galley_cover42.jpg". The system may clear
        // the cache directory, and getThumbnail then writes the file again.
        String coverPath = context.getCacheDir() + File.separator + "gulu_galley_cover" + videoId + ".jpg";
        return new File(coverPath);
    }
    /**
     * 保存封面bitmap，返回文件路径
     */
    public static String saveCover(Context context, Bitmap bitmap, long videoId) {
        // A null bitmap, as extractFrame gives on failure, yields "" and no file is written.
        if (bitmap == null) {
            return "";
        }
        if (context == null) {
            return "";
        }

        // Any earlier file is deleted and rewritten as a JPEG at quality 100. An IOException
        // returns "".
        File cover = getCoverFile(context, videoId);
        if (cover.exists()) {
            cover.delete();
        }
        try {
            cover.createNewFile();
            FileOutputStream fos = new FileOutputStream(cover);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            return "";
        }
        return cover.getAbsolutePath();
    }

    /**
     * Below API 23, permissions are granted at install time, so this returns true.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean permissionGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
            } else {
                permissionGranted = true;
            }
        }
        return permissionGranted;
    }

    public static void requestPermission(Activity context, String permission,
                                         int requestCode) {
        // Does nothing below API 23. The answer arrives through the activity's permission-result
        // callback under requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /**
     * Adds a row that points at the existing file by its path, without copying it. The MIME type
     * is set to "video/mp4" whatever the file holds. true means the file existed and the insert
     * call did not throw; the Uri it returns is not checked.
     */
    public static boolean insertVideo(ContentResolver resolver, String filePath, String fileName) {
        if (TextUtils.isEmpty(filePath)) return false;
        try {
            File videoFile = new File(filePath);
            if (videoFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                values.put(MediaStore.Video.Media.TITLE, fileName);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

                long fileSize = videoFile.length();
                values.put(MediaStore.Video.Media.SIZE, fileSize);
                values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
                long duration = getDuration(filePath);
                values.put(MediaStore.Video.Media.DURATION, duration);
                resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    static SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss");

    /**
     * Returns the duration in milliseconds from METADATA_KEY_DURATION. Missing metadata makes
     * Long.valueOf throw, so the result is 0. The finally block still releases the retriever after
     * that early return.
     */
    public static long getDuration(String path){
        long duration = 0;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.valueOf(time);
        } catch (Exception e) {
            return duration;
        } finally {
            try {
                if (retriever != null) retriever.release();
            } catch (IOException e) {
                // A failed release does not change the result.
            }
        }
        return duration;
    }
}
