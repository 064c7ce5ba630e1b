/*
 * Binds the Flutter channel "ntes/video_preload" to a VideoPreloadController: "init" creates the
 * cache and returns its path or null, "preload" queues downloads and returns null, and any other
 * method is reported as not implemented.
 */
package com.netease.video.preload;

import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.List;

/**
 * 视频预下载处理plugin
 */
public class VideoPreloadPlugin implements MethodChannel.MethodCallHandler {
    private VideoPreloadController controller;

    public VideoPreloadPlugin() {
        this.controller = new VideoPreloadController();
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "ntes/video_preload");
        // Each registration creates its own plugin and controller.
        channel.setMethodCallHandler(new VideoPreloadPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "init":
                // Unboxing to int throws if maxSize is missing, before any cache work; the same
                // holds for segmentCount below.
                int maxSize = call.argument("maxSize");
                Log.i("VideoPreloadPlugin", "VideoPreloadPlugin.onMethodCall init maxSize:" + maxSize);

                String path = controller.initCache(maxSize);
                result.success(path);
                break;
            case "preload":
                List<String> urls = call.argument("urls");
                int count = call.argument("segmentCount");
                Log.i("VideoPreloadPlugin", "VideoPreloadPlugin.onMethodCall preload list:" + urls + "; segmentCount:" + count);

                controller.preload(urls, count);
                // Answers before any download finishes, since preload only posts work to the
                // background thread.
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }
}
