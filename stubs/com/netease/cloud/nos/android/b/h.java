// Stand-in for the object-storage upload SDK (not in the tree; names as its callers use them): a(...)
// starts an upload on its own thread. The file goes in chunks to the storage server named by the system
// property "nos.server" (POST /<bucket>/<object>?offset=&complete=[&context=], header x-nos-token, the
// content type); the server answers {"context":..,"offset":..}. Progress, context, success, failure and
// cancel are reported to the callback on the main thread.
package com.netease.cloud.nos.android.b;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class h {
    private static final int CHUNK = 64 * 1024;

    public static g a(Context context, File file, Object fileParam, String uploadContext, i obj, c callback) {
        g handle = new g();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String ctx = uploadContext;
            try (InputStream in = new FileInputStream(file)) {
                long total = file.length();
                long offset = 0;
                byte[] chunk = new byte[CHUNK];
                do {
                    if (handle.cancelled) break;
                    int n = Math.max(0, in.read(chunk, 0, (int) Math.min(CHUNK, total - offset)));
                    boolean complete = offset + n >= total;
                    JSONObject answer = post(handle, obj, offset, complete, ctx, chunk, n);
                    String newCtx = answer.getString("context");
                    if (!newCtx.equals(ctx)) {
                        final String old = ctx;
                        main.post(() -> callback.a(fileParam, old, newCtx));
                        ctx = newCtx;
                    }
                    offset = answer.getLong("offset");
                    final long done = offset;
                    main.post(() -> callback.a(fileParam, done, total));
                } while (offset < total);
                if (handle.cancelled) {
                    main.post(() -> callback.c(new b_2(fileParam, null)));
                } else {
                    main.post(() -> callback.a(new b_2(fileParam, null)));
                }
            } catch (Exception e) {
                if (handle.cancelled) {
                    main.post(() -> callback.c(new b_2(fileParam, null)));
                } else {
                    main.post(() -> callback.b(new b_2(fileParam, e)));
                }
            }
        }, "nos-upload").start();
        return handle;
    }

    private static JSONObject post(g handle, i obj, long offset, boolean complete, String ctx, byte[] body, int length)
            throws Exception {
        Uri.Builder url = Uri.parse(System.getProperty("nos.server", "http://127.0.0.1:8089")).buildUpon()
                .appendPath(obj.bucket);
        for (String part : obj.object.split("/")) url.appendPath(part);
        url.appendQueryParameter("offset", String.valueOf(offset)).appendQueryParameter("complete", String.valueOf(complete));
        if (ctx != null) url.appendQueryParameter("context", ctx);
        HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
        handle.connection = connection;
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(length);
            if (obj.token != null) connection.setRequestProperty("x-nos-token", obj.token);
            connection.setRequestProperty("Content-Type", obj.contentType != null ? obj.contentType : "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body, 0, length);
            }
            int code = connection.getResponseCode();
            InputStream in = code < 300 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) text.write(buffer, 0, n);
            }
            if (code != 200) throw new IOException("Upload refused: HTTP " + code + " " + text.toString("UTF-8"));
            return new JSONObject(text.toString("UTF-8"));
        } finally {
            connection.disconnect();
            handle.connection = null;
        }
    }
}
