/*
 * Flutter host activity that bridges Dart and native services. On creation it sets the
 * crash-report identity and opens the interact_message channel. Each incoming map with a non-empty
 * messageName goes to a fresh MessageHandler. It also registers the push listener and hands every
 * cache built by the video preloader to the shared player. onDestroy undoes these registrations
 * and stops Galaxy. A notification tap that reopens the activity goes back to Dart as a
 * notification_click message with its id.
 */
package com.netease.newsappf;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.netease.cm.push.PushPlugin;
import com.netease.galaxy.Galaxy;
import com.netease.newsappf.notification.NotificationHelper;
import com.netease.newsappf.push.PushExtensionImpl;
import com.netease.newsappf.stats.PushStats;
import com.netease.video.ExoVideoPlayer;
import com.netease.video.preload.VideoPreloadController;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FlutterActivity implements BasicMessageChannel.MessageHandler<Object> {

    /**
     * Set at the start of onCreate and cleared in onDestroy, so it is null outside that lifetime.
     */
    public static MainActivity instance;

    private BasicMessageChannel<Object> messageChannel;

    private PushExtensionImpl pushExtension = new PushExtensionImpl();

    private void setupCrashlytics() {
        FirebaseCrashlytics.getInstance().setUserId(Galaxy.getDeviceId(this));
        FirebaseCrashlytics.getInstance().setCustomKey("isReleaseMode", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        setupCrashlytics();
        // Built after super.onCreate because the Flutter engine must already exist; the name and
        // the standard codec must match the Dart side.
        messageChannel = new BasicMessageChannel<>(getFlutterEngine().getDartExecutor(), "interact_message", StandardMessageCodec.INSTANCE);
        messageChannel.setMessageHandler(this);
        PushPlugin.addPushListener(pushExtension);
        VideoPreloadController.setListener(new VideoPreloadController.CacheListener() {
            @Override
            public void onCacheCreated(Cache cache) {
                ExoVideoPlayer.getInstance(MainActivity.this).setCache(cache);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null key makes reportClick use its default app key, and it does nothing when Galaxy
        // already reports that key.
        PushStats.reportClick(null);
    }

    @Override
    protected void onDestroy() {
        instance = null;
        PushPlugin.removePushListener(pushExtension);
        VideoPreloadController.setListener(null);
        Galaxy.stop();
        super.onDestroy();
    }

    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
        if (message instanceof Map) {
            // Unchecked casts: a non-string messageName throws ClassCastException here; params may
            // be null and are passed on as is.
            Map<String, Object> messageMap = (Map<String, Object>) message;
            String messageName = (String) messageMap.get("messageName");
            Map<String, Object> params = (Map<String, Object>) messageMap.get("params");
            if (!TextUtils.isEmpty(messageName)) {
                new MessageHandler(this).handle(messageName, params, reply);
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Gives -1 unless the intent carries the notification action set by NotificationHelper, so
        // ordinary relaunches send nothing.
        int id = NotificationHelper.getInstance().getNotificationId(intent);
        if (id > -1) {
            Map<String, Object> params = new HashMap<>();
            params.put("messageName", "notification_click");
            params.put("notification_id", id);
            // Reuses the messageName key of inbound messages for this outbound one.
            messageChannel.send(params);
        }
    }

    public interface MethodCallHandler {
        void handle(String messageName, Map<String, Object> params, BasicMessageChannel.Reply<Object> reply);
    }
}
