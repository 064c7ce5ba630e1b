/*
 * Bridges push events to Dart over the "push" method channel and answers device and push-ID
 * queries from it. initPush starts the SDK with PushEventForwarder as its receiver. Once attached,
 * SDK callbacks reach this plugin through PushDispatcher and are wrapped as {type, data} maps.
 * These are posted to the main thread as on_data calls. Launch messages from AbsPushActivity go
 * through deliver. deliver queues them in a static list while the static instance is null, and
 * attaching replays that list.
 */
package com.netease.cm.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.netease.cm.push.channel.PushChannel;
import com.netease.cm.push.channel.PushChannelSelector;
import com.netease.push.newpush.PushSdk;
import com.netease.push.newpush.util.PushUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushPlugin
        implements PushChannel.PushHost, PushListener, FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Static so messages queued before any plugin exists are still there when one attaches; only
     * flushCachedMessages empties it.
     */
    private static final List<Map<String, Object>> cachedMessages = new ArrayList<>(1);

    public static void setTemplateDataKey(String tempDataPushKey) {
        TemplateData.templateDataExtra = tempDataPushKey;
    }

    public static void initPush(
            final Context context, String uuid, FlagBuilder flagBuilder) {
        // The flags come from FlagBuilder; for example, setFlagEight then setFlagSixteen gives 8 |
        // 16 = 24.
        PushSdk.getInstance().init(
                context, uuid, PushEventForwarder.class, flagBuilder.getFlags());
        Log.d("[Push][Android]", "PushPlugin#PushPlugin: init sdk");

        // start runs on the main thread about 5000 ms after init, not during this call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("[Push][Android]", "PushPlugin#PushPlugin: start push");
                PushSdk.getInstance().start(context);
            }
        }, 5000);
    }

    public static void addPushListener(PushListener listener) {
        PushDispatcher.getInstance().addListener(listener);
    }

    public static void removePushListener(PushListener listener) {
        PushDispatcher.getInstance().removeListener(listener);
    }

    /**
     * Set by the constructor and on attach, and cleared on detach. deliver caches while it is
     * null and sends otherwise.
     */
    public static PushPlugin instance;

    // called by AbsPushActivity
    static boolean deliver(final Map<String, Object> data) {
        if (instance == null) {
            // Empty maps are dropped, and a map equal in content to one already queued is not
            // added again.
            if (data != null && !data.isEmpty() && !cachedMessages.contains(data)) {
                cachedMessages.add(data);
            }
        } else {
            instance.sendToFlutter(data);
        }

        // True means no plugin was set, even when the message was dropped as empty or duplicate
        // rather than queued.
        return instance == null;
    }

    private MethodChannel channel;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context appContext;
    private PushChannelSelector romAdapter = new PushChannelSelector();
    private String activityName;

    public PushPlugin() {
        instance = this;
    }

    private void sendToFlutter(final Map<String, Object> data) {
        // Messages are dropped without notice before the channel exists, or when they are null or
        // empty.
        if (null == channel || null == data || data.isEmpty()) {
            return;
        }

        // The channel call is posted to the main looper, so it runs there whichever thread called
        // sendToFlutter.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                channel.invokeMethod("on_data", data);
            }
        });
    }

    private void flushCachedMessages() {
        Log.d("[Push][Android]", "PushPlugin#PushPlugin: cached message count" + cachedMessages.size());
        // The replay waits 2000 ms after attach; messages delivered in the meantime go straight to
        // Flutter and can arrive before the replayed ones.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!cachedMessages.isEmpty()) {
                    for (int i = 0; i < cachedMessages.size(); ++i) {
                        // Each message is copied before fromLaunch=true is added, so the queued
                        // map is left unchanged; the list is cleared after all are posted.
                        Map data = new HashMap(cachedMessages.get(i));
                        data.put("fromLaunch", true);
                        sendToFlutter(data);
                    }
                    cachedMessages.clear();
                }
            }
        }, 2000);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Log.d("[Push][Android]", "PushPlugin#PushPlugin: onMethodCall -> " + call.method + "," + call.arguments);
        Object response = null;
        // A method name outside these cases leaves response null, so result gets no reply.
        switch (call.method) {
            //推送是否支持华为手机
            case "push_support_hua_wei":
                response = PushUtils.isHuaweiDevice(appContext);
                break;
            //推送是否支持oppo手机
            case "push_support_oppo":
                response = PushUtils.isOppoDevice(appContext);
                break;
            //推送是否支持魅族手机
            case "push_support_mei_zu":
                response = PushUtils.isMeizuDevice(appContext);
                break;
            //推送是否支持小米手机
            case "push_support_xiao_mi":
                response = PushUtils.isMiui(appContext);
                break;
            //推送是否支持vivo手机
            case "push_support_vivo":
                response = PushUtils.isVivoDevice(appContext);
                break;
            //获取小米Id
            case "push_id_xiao_mi":
                response = PushSdk.getInstance().getXiaomiPushId();
                // A null or empty ID becomes "", so Dart always receives a string.
                if (TextUtils.isEmpty((String) response)) {
                    response = "";
                }
                break;
            //获取魅族Id
            case "push_id_mei_zu":
                response = PushSdk.getInstance().getMeizuPushId();
                if (TextUtils.isEmpty((String) response)) {
                    response = "";
                }
                break;
            //获取vivo Id
            case "push_id_vivo":
                response = PushSdk.getInstance().getVivoPushId();
                if (TextUtils.isEmpty((String) response)) {
                    response = "";
                }
                break;
        }
        if (null != response) {
            result.success(response);
        }
    }

    @Override
    public boolean onPushReceive(String pushChannel, Map<String,Object> msg, boolean isThrough, Context context) {
        // Example: a pass-through message on CHANNEL_HW goes out as {type: on_receive_push, data:
        // {push_channel: CHANNEL_HW, push_message: msg, push_is_through: true}}; unlike
        // onReceivePushId, the code is not renamed.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("type", "on_receive_push");
        Map<String, Object> pushMessageData = new HashMap<String, Object>();
        pushMessageData.put("push_channel", pushChannel);
        pushMessageData.put("push_message", msg);
        pushMessageData.put("push_is_through", isThrough);
        data.put("data", pushMessageData);
        sendToFlutter(data);
        // Returning false lets PushDispatcher go on to later listeners.
        return false;
    }

    @Override
    public boolean onPushClick(String pushChannel, Map<String,Object> msg, Context context) {
        // The click content is not forwarded here; only the channel picked by PushChannelSelector
        // is started.
        romAdapter.start();
        return false;
    }

    @Override
    public boolean onReceivePushId(String pushChannel, String pushId, Context context) {
        // SDK codes map to lower-case names, for example CHANNEL_XM becomes xiaomi; any other code
        // passes through unchanged.
        switch (pushChannel) {
            case "CHANNEL_XM":
                pushChannel = "xiaomi";
                break;
            case "CHANNEL_HW":
                pushChannel = "huawei";
                break;
            case "CHANNEL_MZ":
                pushChannel = "meizu";
                break;
            case "CHANNEL_OPPO":
                pushChannel = "oppo";
                break;
            case "CHANNEL_VIVO":
                pushChannel = "vivo";
                break;
            default:
                break;
        }

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("type", "on_push_id");
        Map<String, Object> tokenData = new HashMap<String, Object>();
        tokenData.put("push_channel", pushChannel);
        tokenData.put("push_id", pushId);
        data.put("data", tokenData);
        sendToFlutter(data);

        return false;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(
                flutterPluginBinding.getBinaryMessenger(), "push");
        channel.setMethodCallHandler(this);
        appContext = flutterPluginBinding.getApplicationContext();
        // Setting instance before the flush makes deliver send directly from now on, while the
        // delayed flush replays what was queued earlier.
        instance = this;
        PushDispatcher.getInstance().addListener(this);
        flushCachedMessages();
        romAdapter.setCallback(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // With instance cleared, deliver queues messages again until the next attach.
        instance = null;
        PushDispatcher.getInstance().removeListener(this);
        romAdapter.clearCallback();
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    @Override
    public String getPackageName() {
        if (null == appContext) {
            return "";
        }

        return appContext.getPackageName();
    }

    @Override
    public String getMainActivityName() {
        // Computed once and kept; if asked before attach, getPackageName is empty and the stored
        // name is ".MainActivity".
        if (TextUtils.isEmpty(activityName)) {
            // 默认使用包名下的 MainActivity
            activityName = getPackageName() + ".MainActivity";
        }
        return activityName;
    }
}
