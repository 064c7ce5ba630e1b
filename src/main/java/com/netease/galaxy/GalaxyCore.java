package com.netease.galaxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.ASMPrivacyUtil;
import com.netease.galaxy.codec.Base64OutputStream;
import com.netease.galaxy.http.HttpResult;
import com.netease.galaxy.http.HttpTaskFactory;
import com.netease.galaxy.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The analytics core (Galaxy is its public face): keeps app key, channel, account, privacy flag
 * and session, queues events and uploads them in batches through galaxy/http. Events stay queued
 * until an upload of them succeeds.
 */
public class GalaxyCore {
    private static final String TAG = "Galaxy";
    private static final String VERSION = "1.0.0";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    static final int BATCH_SIZE = 20;
    private static final long DEFAULT_INTERVAL = 30000;

    static volatile Context context;
    static volatile GalaxyConfigProvider config;
    private static volatile String appKey;
    private static volatile String channel;
    private static volatile String account = "";
    private static volatile boolean rejectPrivacy;
    static volatile boolean stopped = true;
    private static volatile String sessionId = "";
    private static String deviceId;
    private static int foreground;
    private static final Map<String, Long> timers = new HashMap<>();
    static final List<JSONObject> queue = new ArrayList<>();
    private static Runnable timer;
    private static Handler timerHandler;
    static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "galaxy-upload");
        t.setDaemon(true);
        return t;
    });

    /** Init: keeps the context and config, reads APPKEY and Channel from the config. */
    public static synchronized void init(Context ctx, boolean isRejectPrivacy, GalaxyConfigProvider cfg) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
        config = cfg;
        rejectPrivacy = isRejectPrivacy;
        appKey = cfg == null ? null : cfg.getSetting(context, "APPKEY");
        channel = cfg == null ? null : cfg.getSetting(context, "Channel");
        if (cfg != null) {
            cfg.onInit(context);
        }
        GalaxyLog.debug(TAG, "init appKey:" + appKey + " channel:" + channel);
    }

    /** Start: opens a session and the periodic upload (timed on the main looper). */
    public static synchronized void start() {
        stopped = false;
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = IdUtil.createId(IdUtil.getSeed());
        }
        if (timer == null) {
            long interval = config != null && config.getSendInterval() > 0 ? config.getSendInterval() : DEFAULT_INTERVAL;
            Handler handler = new Handler(Looper.getMainLooper());
            timer = new Runnable() {
                @Override
                public void run() {
                    flush();
                    handler.postDelayed(this, interval);
                }
            };
            handler.postDelayed(timer, interval);
            timerHandler = handler;
        }
    }

    /** Stop: uploads what is queued, ends the session and the periodic upload. */
    public static synchronized void stop() {
        flush();
        if (timer != null) {
            timerHandler.removeCallbacks(timer);
            timer = null;
        }
        sessionId = "";
        stopped = true;
    }

    /** Activity started. */
    public static synchronized void onActivityStarted() {
        foreground++;
        if (foreground == 1 && !stopped && TextUtils.isEmpty(sessionId)) {
            sessionId = IdUtil.createId(IdUtil.getSeed());
        }
    }

    /** Activity stopped; in the background the session ends and the queue is uploaded. */
    public static synchronized void onActivityStopped() {
        foreground = Math.max(0, foreground - 1);
        if (foreground == 0) {
            sessionId = "";
            flush();
        }
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static void setRejectPrivacy(boolean isRejectPrivacy) {
        rejectPrivacy = isRejectPrivacy;
    }

    public static void setLogEnabled(boolean logEnable) {
        GalaxyLog.enabled = logEnable;
    }

    public static void setAccount(String acc) {
        account = acc == null ? "" : acc;
    }

    /** Current account, "" when none. */
    public static String getAccount() {
        return account;
    }

    /** Base64 of the UTF-8 account, "" for none. */
    public static String encodeAccount(String acc) {
        if (TextUtils.isEmpty(acc)) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Base64OutputStream b64 = new Base64OutputStream(out, 0);
            b64.write(acc.getBytes(UTF8));
            b64.close();
        } catch (Exception e) {
            return "";
        }
        return new String(out.toByteArray(), UTF8);
    }

    /** Device id: made once and kept in preferences, so it works before init. */
    public static synchronized String getDeviceId(Context ctx) {
        if (deviceId == null) {
            Context c = ctx != null ? ctx : context;
            if (c == null) {
                return "";
            }
            SharedPreferences sp = c.getSharedPreferences("galaxy_sdk", Context.MODE_PRIVATE);
            String id = sp.getString("device_id", null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("device_id", id).commit();
            }
            deviceId = id;
        }
        return deviceId;
    }

    /** Virtual id: the id the app gives for privacy mode. */
    public static String getVirtualId(Context ctx) {
        String id = ASMPrivacyUtil.getVirtualId();
        return id == null ? "" : id;
    }

    /** IMEI; "" when privacy is rejected or the system refuses it. */
    public static String getImei(Context ctx) {
        if (rejectPrivacy) {
            return ASMPrivacyUtil.getDeviceId();
        }
        Context c = ctx != null ? ctx : context;
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** MAC address; "" when privacy is rejected or unavailable. */
    public static String getMac(Context ctx) {
        if (rejectPrivacy) {
            return ASMPrivacyUtil.getMacAddress();
        }
        Context c = ctx != null ? ctx : context;
        try {
            WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static void event(String eventId, Map kv) {
        record(eventId, kv, null, -1, -1);
    }

    public static void event(String eventId, Map kv, String tp, long du, float pg) {
        record(eventId, kv, tp, du, pg);
    }

    /** Starts timing (eventId, tag). */
    public static void durationStart(String eventId, String tag) {
        synchronized (timers) {
            timers.put(eventId + '\u0001' + tag, SystemClock.elapsedRealtime());
        }
    }

    /** Stops timing (eventId, tag) and records the event with its duration. */
    public static void durationStop(String eventId, String tag) {
        Long start;
        synchronized (timers) {
            start = timers.remove(eventId + '\u0001' + tag);
        }
        if (start != null) {
            Map<String, Object> kv = new HashMap<>();
            kv.put("tag", tag);
            record(eventId, kv, "", SystemClock.elapsedRealtime() - start, -1);
        }
    }

    /** Switches eventId to tag: the running segments of eventId are recorded, then tag is timed. */
    public static void durationChange(String eventId, String tag) {
        List<String> running = new ArrayList<>();
        synchronized (timers) {
            for (Iterator<String> it = timers.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                if (key.startsWith(eventId + '\u0001')) {
                    running.add(key.substring(eventId.length() + 1));
                }
            }
        }
        for (String t : running) {
            durationStop(eventId, t);
        }
        durationStart(eventId, tag);
    }

    private static void record(String eventId, Map kv, String tp, long du, float pg) {
        JSONObject e = new JSONObject();
        try {
            e.put("id", eventId);
            e.put("ts", System.currentTimeMillis());
            e.put("s", sessionId);
            e.put("ak", appKey);
            e.put("channel", channel);
            if (kv != null) {
                e.put("kv", new JSONObject(kv));
            }
            if (!TextUtils.isEmpty(tp)) {
                e.put("tp", tp);
            }
            if (du >= 0) {
                e.put("du", du);
            }
            if (pg >= 0) {
                e.put("pg", (double) pg);
            }
            GalaxyConfigProvider cfg = config;
            if (cfg != null) {
                Map<String, Object> extra = new HashMap<>();
                cfg.addEventFields(context, extra);
                for (Map.Entry<String, Object> entry : extra.entrySet()) {
                    e.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception ex) {
            GalaxyLog.error(TAG, "event " + eventId + " dropped: " + ex);
            return;
        }
        boolean full;
        synchronized (queue) {
            queue.add(e);
            full = queue.size() >= BATCH_SIZE;
        }
        if (full) {
            flush();
        }
    }

    /** Uploads the queue in the background. */
    static void flush() {
        executor.execute(GalaxyCore::upload);
    }

    /** Sends the queue batch by batch; a failed batch stays queued for the next try. */
    static void upload() {
        while (context != null) {
            List<JSONObject> batch;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    return;
                }
                batch = new ArrayList<>(queue.subList(0, Math.min(queue.size(), BATCH_SIZE)));
            }
            try {
                JSONObject body = new JSONObject();
                body.put("deviceId", getDeviceId(context));
                body.put("sdkVersion", VERSION);
                body.put("events", new JSONArray(batch));
                RequestParams params = new RequestParams();
                params.setUrl(GalaxyConfig.serverUrl());
                params.setBody(body.toString().getBytes(UTF8));
                params.setGzip(true);
                HttpResult result = HttpTaskFactory.create(params).execute();
                if (result == null || result.statusCode < 200 || result.statusCode >= 300) {
                    GalaxyLog.error(TAG, "upload refused, events kept: " + (result == null ? null : result.statusCode));
                    return;
                }
            } catch (Throwable t) {
                GalaxyLog.error(TAG, "upload failed, events kept: " + t);
                return;
            }
            synchronized (queue) {
                queue.subList(0, batch.size()).clear();
            }
        }
    }
}
