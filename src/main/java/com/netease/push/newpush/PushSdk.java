/*
 * Keeps one PushSdk per process. init stores the application context and a listener built by
 * reflection; start picks a vendor channel from checks on the device, registers that vendor's
 * broadcast receiver at runtime and starts the channel. The receivers call the three on* methods
 * of the singleton, which log each event and forward it with the stored context to the listener.
 * Events that arrive before init has set a listener are only logged.
 */
package com.netease.push.newpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.netease.push.newpush.channel.HuaweiChannel;
import com.netease.push.newpush.channel.MeizuChannel;
import com.netease.push.newpush.channel.OppoChannel;
import com.netease.push.newpush.channel.PushChannel;
import com.netease.push.newpush.channel.VivoChannel;
import com.netease.push.newpush.channel.XiaomiChannel;
import com.netease.push.newpush.receiver.HuaweiPushReceiver;
import com.netease.push.newpush.receiver.MeizuPushReceiver;
import com.netease.push.newpush.receiver.VivoPushReceiver;
import com.netease.push.newpush.receiver.XiaomiPushReceiver;
import com.netease.push.newpush.util.Logger;
import com.netease.push.newpush.util.PushUtils;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 推送 SDK 入口：init 保存参数和监听者，start 按 ROM 选择厂商通道并启动，厂商的 id、到达和点击交给监听者。
 */
public class PushSdk {

    public static final String CHANNEL_XM = "CHANNEL_XM";
    public static final String CHANNEL_HW = "CHANNEL_HW";
    public static final String CHANNEL_MZ = "CHANNEL_MZ";
    public static final String CHANNEL_OPPO = "CHANNEL_OPPO";
    public static final String CHANNEL_VIVO = "CHANNEL_VIVO";

    private static final String TAG = "PushSdk";

    /**
     * Created lazily; getInstance is synchronized so concurrent first calls share one object.
     */
    private static PushSdk instance;

    public static synchronized PushSdk getInstance() {
        if (instance == null) {
            instance = new PushSdk();
        }
        return instance;
    }

    /**
     * Holds the application context, so the singleton does not keep an Activity alive.
     */
    private Context context;
    private PushEventListener listener;
    private PushChannel channel;
    /**
     * Starts as Log.DEBUG and is returned by getLogLevel.
     */
    private int logLevel = Log.DEBUG;

    public void init(Context context, String uuid, Class<? extends PushEventListener> listenerClass, int flags) {
        this.context = context.getApplicationContext();
        try {
            // newInstance needs an accessible no-argument constructor; on failure the error is
            // logged and the listener keeps its previous value, null on the first call.
            listener = listenerClass.newInstance();
        } catch (Exception e) {
            Logger.error(TAG, "init, listener: " + e);
        }
        Logger.info(TAG, "init, uuid=" + uuid + ", flags=" + flags);
    }

    /**
     * The channel is chosen on the first start; a later start registers it again.
     */
    public void start(Context context) {
        // Set before register, which reads this field.
        this.context = context.getApplicationContext();
        if (channel == null) {
            // The checks run in this order, so a device that matches several checks gets the first
            // match, and each receiver is registered once because detection is skipped once a
            // channel exists.
            if (PushUtils.isMiui(context)) {
                channel = new XiaomiChannel(context);
                register(new XiaomiPushReceiver(), XiaomiPushReceiver.ACTION);
            } else if (PushUtils.isHuaweiDevice(context)) {
                channel = new HuaweiChannel(context);
                register(new HuaweiPushReceiver(), HuaweiPushReceiver.ACTION);
            } else if (PushUtils.isMeizuDevice(context)) {
                channel = new MeizuChannel(context);
                register(new MeizuPushReceiver(), MeizuPushReceiver.ACTION);
            } else if (PushUtils.isOppoDevice(context)) {
                // OPPO reports its id through the callback given at register.
                channel = new OppoChannel(context);
            } else if (PushUtils.isVivoDevice(context)) {
                channel = new VivoChannel(context);
                register(new VivoPushReceiver(), VivoPushReceiver.ACTION);
            }
        }
        // If no check matched, channel stays null and the next start runs detection again.
        if (channel == null) {
            Logger.info(TAG, "start, no vendor push on this device");
            return;
        }
        Logger.info(TAG, "start, channel=" + channel.getClass().getSimpleName());
        channel.startPush();
    }

    private void register(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        // From API 33 a runtime receiver takes an export flag; RECEIVER_NOT_EXPORTED limits it to
        // broadcasts from this app and the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void onReceivePushId(String channel, String pushId) {
        Logger.info(TAG, "onReceivePushId, channel=" + channel + ", pushId=" + pushId);
        if (listener != null) {
            listener.onReceivePushId(channel, pushId, context);
        }
    }

    /**
     * isThrough is true for pass-through messages and false for notifications the system has
     * shown.
     */
    public void onPushReceive(String channel, String payload, boolean isThrough) {
        Logger.info(TAG, "onPushReceive, channel=" + channel + ", isThrough=" + isThrough);
        if (listener != null) {
            listener.onPushReceive(channel, payload, isThrough, context);
        }
    }

    public void onPushClick(String channel, String payload) {
        Logger.info(TAG, "onPushClick, channel=" + channel);
        if (listener != null) {
            listener.onPushClick(channel, payload, context);
        }
    }

    public String getXiaomiPushId() {
        // Returns null before init or start has stored a context.
        return context == null ? null : MiPushClient.getRegId(context);
    }

    public String getMeizuPushId() {
        return context == null ? null : com.meizu.cloud.pushsdk.PushManager.getPushId(context);
    }

    public String getVivoPushId() {
        return context == null ? null : PushClient.getInstance(context).getRegId();
    }

    public int getLogLevel() {
        return logLevel;
    }
}
