/*
 * Handles the "nos" method channel, where "upload" starts a transfer and "cancel" stops one, both
 * keyed by the "fileName" argument. For an upload it links an EventBuffer to a per-key event
 * channel and a NosProgressListener, starts the transfer and replies with the key at once.
 * Progress and outcome therefore arrive only on the event channel. Started uploads stay in uploads
 * by key until cancelled, the only place entries are removed.
 */
package com.netease.nos.flutter;

import android.content.Context;
import android.text.TextUtils;

import com.netease.cloud.nos.android.b.c;
import com.netease.cloud.nos.android.b.g;
import com.netease.cloud.nos.android.b.h;
import com.netease.cloud.nos.android.b.i;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 业务逻辑核心类
 */
public class NosUploadPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Kept for its messenger, which opens each upload's event channel.
     */
    private PluginRegistry.Registrar registrar;
    private Context context;

    /**
     * Maps file keys to started uploads; a second upload with the same key replaces the earlier
     * entry, which cancel can then no longer reach.
     */
    private Map<String, g> uploads = new HashMap<>();

    /**
     * Reassigned on each upload, so it refers only to the most recent channel.
     */
    private EventChannel eventChannel;


    /**
     * Creates the single handler instance and binds it to the "nos" method channel.
     */
    public static void register(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), "nos");
        NosUploadPlugin plugin = new NosUploadPlugin(registrar);
        channel.setMethodCallHandler(plugin);
    }

    private NosUploadPlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
        this.context = registrar.context();
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("upload")) {
            String fileKey = call.argument("fileName");
            String filePath = call.argument("filePath");
            String token = call.argument("token");
            String bucketName = call.argument("bucket");
            String contentType = call.argument("contentType");

            // Each upload opens its own channel, "nos/nosEvents" plus the key, with its own buffer.
            EventBuffer eventBuffer = new EventBuffer();
            // The key is appended with no separator, so fileName "a.jpg" gives the channel
            // "nos/nosEventsa.jpg".
            eventChannel = new EventChannel(registrar.messenger(), "nos/nosEvents" + fileKey);

            eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
                @Override
                public void onListen(Object args, EventChannel.EventSink events) {
                    // Events emitted before Flutter starts listening wait in the buffer and are
                    // replayed here.
                    eventBuffer.setSink(events);
                }

                @Override
                public void onCancel(Object args) {
                    // Detaching pauses delivery while events keep queuing.
                    eventBuffer.setSink(null);
                }
            });

            NosProgressListener progressListener = new NosProgressListener(eventBuffer);
            startUpload(fileKey, filePath, token, bucketName, contentType, progressListener);

            // Replies right after starting, not on completion.
            result.success(fileKey);
        } else if (call.method.equals("cancel")) {
            String fileKey = call.argument("fileName");
            // An empty or unknown key still completes with null, so the caller can't tell a real
            // cancel from a no-op.
            if(!TextUtils.isEmpty(fileKey) && uploads != null){
                g upload = uploads.get(fileKey);
                if(upload != null){
                    upload.a();
                    // The entry is dropped after upload.a(), so a repeated cancel for the same key
                    // does nothing.
                    uploads.remove(fileKey);
                }
            }
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 上传文件到网易云存储
     *
     * @param fileKey      文件key
     * @param filePath     文件路径
     */
    void startUpload(String fileKey, String filePath, String token,
                     String bucketName, String contentType, c listener) {
        i uploadRequest = new i();
        // 存储桶名称
        uploadRequest.c(bucketName);
        // 上传的文件对象注册好的名称
        uploadRequest.d(fileKey);
        // 上传的内容类型
        uploadRequest.a(contentType);
        // token值
        uploadRequest.b(token);

        // Failures while creating the upload are printed and reported as a failure event. The key
        // is never stored, so it cannot be cancelled.
        try {
            File file = new File(filePath);
            // If this throws, the listener gets b(null); with NosProgressListener that sends an
            // onFailure map holding only the event name.
            g upload = h.a(context, file, filePath, null, uploadRequest, listener);
            // Stored only after creation succeeds, and this is the entry cancel looks up.
            uploads.put(fileKey, upload);
        } catch (Throwable e) {
            e.printStackTrace();
            listener.b(null);
        }
    }
}
