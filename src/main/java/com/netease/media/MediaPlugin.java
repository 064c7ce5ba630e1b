/*
 * Flutter plugin with a "media" MethodChannel using the JSON codec, a "mediaInfoEvent"
 * EventChannel and the saveImageToAlbum channel served by SaveImageHandler. getVideoInfo answers
 * at once with null, and the video entries arrive later as events through the shared
 * EventSinkQueue. That queue buffers results produced before Dart starts listening. Attaching to
 * the engine sets the context. Attaching to an activity supplies it for permission requests and
 * registers SaveImageHandler as the permission-result listener.
 */
package com.netease.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.netease.image.save.SaveImageHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Flutter plugin that reads videos from the media store and inserts videos into it. */
public class MediaPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

  /**
   * getVideoInfo uses this to request storage permission, so an activity must be attached whenever
   * the permission is missing.
   */
  private Activity activity;
  private Context context;

  private EventChannel eventChannel;
  /**
   * One queue serves the plugin for its whole life, so events from overlapping queries go into the
   * same stream.
   */
  private final EventSinkQueue eventQueue = new EventSinkQueue();

  private final SaveImageHandler pluginDelegate = new SaveImageHandler();

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    switch (call.method) {
      case "getVideoInfo":
        // Without read permission this requests it with code 0 and answers with an error. The
        // query does not run, so the caller has to call again once permission is granted.
        if (!MediaUtils.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
          MediaUtils.requestPermission(activity, "android.permission.READ_EXTERNAL_STORAGE", 0);
          result.error("no permission", "READ_EXTERNAL_STORAGE is not granted", null);
          return;
        }
        // The ID arrives as a string and is parsed with Integer.valueOf. Text that is not a
        // number, or is beyond int range, throws inside the try and leaves -1. The value -1 makes
        // queryVideos start from the newest videos. Example: "1234" selects videos with an ID
        // below 1234.
        String lastVideoId = call.argument("lastVideoId");
        System.out.println("Media plugin lastVideoId id"+lastVideoId);
        long lastVideoIdValue = -1;
        try {
            if (!TextUtils.isEmpty(lastVideoId)) {
                lastVideoIdValue = Integer.valueOf(lastVideoId);
            }    
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No listener is passed, so the task's final list is discarded. Entries reach Dart only
        // through eventQueue.
        new MediaQueryTask(context, lastVideoIdValue, null, eventQueue).execute();
        result.success(null);
        break;
      case "insertVideo2MediaStore":
        ContentResolver resolver = context.getContentResolver();
        String filePath = call.argument("path");
        String fileName = call.argument("name");
        // Sends back insertVideo's true or false.
        result.success(MediaUtils.insertVideo(resolver, filePath, fileName));
        break;
      default:
        result.notImplemented();
    }
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    context = flutterPluginBinding.getApplicationContext();

    final MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "media",
            JSONMethodCodec.INSTANCE);
    channel.setMethodCallHandler(this);

    eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "mediaInfoEvent");
    // onListen attaches the sink and flushes anything buffered. onCancel detaches it, so later
    // events are buffered again.
    eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object arguments, EventChannel.EventSink events) {
        eventQueue.setSink(events);
      }

      @Override
      public void onCancel(Object arguments) {
        eventQueue.setSink(null);
      }
    });
    pluginDelegate.setContext(context);

    MediaPigeon.MediaHostApi.setUp(flutterPluginBinding.getBinaryMessenger(), pluginDelegate);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    // Only the context is cleared. The channels keep their handlers.
    context = null;
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    bindActivity(binding);
  }

  @Override
  public void onDetachedFromActivity() {
    activity = null;
    pluginDelegate.setActivity(null);
  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    bindActivity(binding);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {

  }

  /**
   * The same activity goes to both the plugin and SaveImageHandler. A reattach after a
   * configuration change replaces it.
   */
  private void bindActivity(ActivityPluginBinding binding){
    activity = binding.getActivity();

    pluginDelegate.setActivity(activity);
    // 在activity中设置监听
    binding.addRequestPermissionsResultListener(pluginDelegate);
  }

}
