/*
 * Lazily created singleton that forwards share log lines to Flutter through the pigeon
 * SnsOtherFlutterApi. init must first receive a BinaryMessenger, and until then notifyShare drops
 * messages. Each message is posted to the main looper before it is sent, and replies are ignored.
 */
package com.netease.cm.snsset_flt.util;

import android.os.Handler;
import android.os.Looper;

import com.netease.cm.snsset_flt.SnsPigeonMessages;

import io.flutter.plugin.common.BinaryMessenger;

public class ShareEventNotifier {

    private static ShareEventNotifier instance;
    private SnsPigeonMessages.SnsOtherFlutterApi channel;

    public static ShareEventNotifier getInstance() {
        if (instance == null) {
            instance = new ShareEventNotifier();
        }
        return instance;
    }

    public void init(BinaryMessenger messenger) {
        this.channel = new SnsPigeonMessages.SnsOtherFlutterApi(messenger);
    }

    /**
     * Channel calls are posted through this handler so they run on the main thread, which Flutter
     * platform channels expect.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private void post(String tag, String msg) {
        if (channel != null) {
            handler.post(() -> sendEvent(tag, msg));
        }
    }

    private void sendEvent(String tag, String msg) {
        if (channel != null) {
            SnsPigeonMessages.LogMessage message = new SnsPigeonMessages.LogMessage();
            message.setTag(tag);
            message.setMsg(msg);
            channel.log(message, ShareEventNotifier::onReply);
        }
    }

    private static void onReply(Void v) {
    }

    public void notifyShare(String msg) {
        post("[SHARE][ANDROID]", msg);
    }

}
