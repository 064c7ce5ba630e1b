/*
 * Copies an image file into the device's public Pictures folder off the main thread and reports
 * the outcome through a MediaPigeon result callback. doInBackground checks the first request and
 * picks a file name. On API 29 and above it inserts a MediaStore row with a relative path and
 * writes through that row's stream. On older versions it writes a plain file and has the media
 * scanner index it. A failed copy removes the row or the partial file, every path ends in a
 * SaveImageResponse, and onPostExecute passes it to deliverResult on the main thread.
 */
package com.netease.image.save;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.netease.media.MediaPigeon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageSaveTask extends AsyncTask<MediaPigeon.SaveImageRequest, Integer, MediaPigeon.SaveImageResponse> {

    /**
     * Holds only the application context, taken in the constructor, so the running task keeps no
     * Activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private final Context appContext;
    /**
     * May be null, in which case deliverResult reports nothing.
     */
    private final MediaPigeon.Result<MediaPigeon.SaveImageResponse> callback;

    public ImageSaveTask(Context context, MediaPigeon.Result<MediaPigeon.SaveImageResponse> callback) {
        this.appContext = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected MediaPigeon.SaveImageResponse doInBackground(MediaPigeon.SaveImageRequest... requests) {
        // Only requests[0] is used and any extra requests are ignored; an empty array goes
        // straight to the failure response with no message.
        MediaPigeon.SaveImageResponse response = new MediaPigeon.SaveImageResponse();
        if (requests.length > 0) {
            try {
                MediaPigeon.SaveImageRequest req = requests[0];
                if (req == null) {
                    throw new IllegalArgumentException("request can't be null");
                }
                String path = req.getPath();
                if (TextUtils.isEmpty(path)) {
                    throw new IllegalArgumentException("path can't be empty");
                }
                // Without a name, the last segment of the source path gets a millisecond timestamp
                // prefix, so "/sdcard/a/cat.jpg" becomes "<current millis>_cat.jpg".
                String fileName = req.getName();
                if (TextUtils.isEmpty(fileName)) {
                    String[] split = path.split(File.separator);
                    fileName = System.currentTimeMillis() + "_" + split[split.length - 1];
                }
                // The text after the last dot gives the MIME type, so "cat.jpg" gives "image/jpeg"; an
                // unknown one becomes the subtype. A name with no dot turns the whole name into the format.
                String[] split = fileName.split("\\.");
                String format = split[split.length - 1];

                File file = null;
                OutputStream output = null;
                String savePath = null;
                Uri imageUri = null;

                String targetDir = req.getTargetDir();

                // SDK_INT above 28 means API 29 or later, where the image goes through MediaStore
                // with a path relative to Pictures, e.g. targetDir "Shots" gives "Pictures/Shots".
                if (Build.VERSION.SDK_INT > 28) {
                    String relativePath = Environment.DIRECTORY_PICTURES;
                    if (!TextUtils.isEmpty(targetDir)) {
                        relativePath = Environment.DIRECTORY_PICTURES + File.separator + targetDir;
                    }
                    /**
                     * 注意，Android Q 开始分区存储
                     * 1.不建议再使用绝对路径，通常都使用相对路径
                     * 2.要保存到公共目录，必须使用 MediaStore
                     */
                    ContentResolver contentResolver = appContext.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    // The extension is lowercased only for the lookup, so "x.PNG" maps to
                    // image/png, while the fallback keeps the raw extension as written.
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(format.toLowerCase());
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "image/" + format);
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                    // insert can return null, which leaves output null; the copy is then skipped
                    // and the response fails with no message.
                    imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    if (imageUri != null) {
                        output = contentResolver.openOutputStream(imageUri);
                    }
                } else {
                    /**
                     * 注意，如果要将图片保存到公共目录，需要在 AndroidManifest.xml 里配置权限，并且动态申请
                     * 具体看：WRITE_EXTERNAL_STORAGE
                     */
                    File externalDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    if (!TextUtils.isEmpty(targetDir)) {
                        // Removes one leading and one trailing separator before joining, so
                        // "/Shots/" becomes "Shots" and the folder is Pictures/Shots. The result
                        // of mkdirs is ignored, so a missing folder only shows up when the
                        // FileOutputStream opens.
                        if (targetDir.startsWith(File.separator)) {
                            targetDir = targetDir.replaceFirst(File.separator, "");
                        }
                        if (targetDir.endsWith(File.separator)) {
                            targetDir = targetDir.substring(0, targetDir.length() - 1);
                        }
                        File dir = new File(externalDirectory.getAbsoluteFile() + File.separator + targetDir);
                        dir.mkdirs();
                        file = new File(dir, fileName);
                    } else {
                        file = new File(externalDirectory, fileName);
                    }
                    // savePath is set only on this branch, so only files saved by the pre-29 path
                    // reach the media scanner below.
                    output = new FileOutputStream(file);
                    savePath = file.getAbsolutePath();
                }

                if (output != null) {
                    File sourceFile = new File(path);
                    // Both streams are closed even when the copy fails. The empty entry or the
                    // partial file is then removed and the failure is returned.
                    try (OutputStream out = output; FileInputStream input = new FileInputStream(sourceFile)) {
                        // Copies in 1 MiB chunks until read returns -1.
                        byte[] buffer = new byte[1024 * 1024];
                        int byteCount;
                        while ((byteCount = input.read(buffer)) != -1) {
                            out.write(buffer, 0, byteCount);
                        }
                    } catch (Exception e) {
                        if (imageUri != null) {
                            appContext.getContentResolver().delete(imageUri, null, null);
                        } else {
                            // imageUri is null here only on the pre-29 branch, where file was
                            // assigned before output was opened, so file is non-null.
                            file.delete();
                        }
                        throw e;
                    }
                    //刷新数据库，更新图库
                    response.setSuccess(true);
                    if (!TextUtils.isEmpty(savePath)) {
                        MediaScannerConnection.scanFile(appContext, new String[]{savePath}, null, null);
                    }
                    return response;
                }
            } catch (Exception e) {
                // Validation errors, IO failures and rethrown copy failures all end here; the
                // exception message becomes the response message, and success is set to false
                // below.
                response.setMsg(e.getMessage());
            }
        }
        response.setSuccess(false);
        return response;
    }

    @Override
    protected void onPostExecute(MediaPigeon.SaveImageResponse saveImageResponse) {
        deliverResult(saveImageResponse);
    }

    /**
     * Runs on the main thread from onPostExecute. A null result is replaced by a failure response,
     * so a set callback always receives a value.
     */
    protected void deliverResult(MediaPigeon.SaveImageResponse result) {
        super.onPostExecute(result);
        if (callback != null) {
            if (result == null) {
                result = new MediaPigeon.SaveImageResponse();
                result.setSuccess(false);
            }
            callback.success(result);
        }
    }

}
