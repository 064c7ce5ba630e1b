package start;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodCodec;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric (BaseApp from the manifest, MainActivity created and resumed) and plays
 * the Dart side and the other hosts from standard input, one line each:
 *   <method channel> <method> [json arguments]      e.g.  ntes/galaxy getVersion
 *   <message channel> <json message>                 e.g.  interact_message {"messageName":"channelId"}
 *   intent <activity class> [json {"action","data","extras"}]   (MainActivity gets it through onNewIntent)
 *   vendor rom <maker> | vendor wait <ms> | vendor <xiaomi|meizu|huawei|vivo> <type> [payload]   (a vendor's push service)
 *   oaid <id|none>                                   (the device's OAID service; read afresh by an OaidManager)
 *   sns install <package> | sns qq | sns wechat <json answer>   (WeChat, QQ and the package manager; see SnsHosts)
 *   grant <permission>                               (the user grants it; a pending request for it gets the answer)
 *   camera <local video file>                        (a camera app adds the video to the media store)
 *   net <wifi|mobile|none>                           (the device's network; sdk.SdkExample's net)
 *   cache <local file> <name>                        (the file copied into the app's cache dir; "$cache" in a line is that dir)
 *   result <ok|cancel>                               (the user answers the screen the app last opened for a result)
 * It prints each reply, each message the app sends to Dart and the app's log; after each line, each activity the app
 * started and each notification posted or removed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartConsole {
    static final String MAIN = "com.netease.newsappf.MainActivity";

    public static void main(String[] args) {
        System.setProperty("robolectric.logging", "stdout");
        org.junit.runner.Result result = JUnitCore.runClasses(StartConsole.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        PrintStream out = new PrintStream(new FilterOutputStream(System.out) { // counts what is printed
            @Override
            public void write(int b) throws IOException {
                printed.incrementAndGet();
                super.out.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                printed.addAndGet(len);
                super.out.write(b, off, len);
            }
        }, true);
        System.setOut(out);
        ShadowLog.stream = out; // the app's log
        run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), out,
                System.getProperty("start.activity", MAIN));
    }

    private static final AtomicLong printed = new AtomicLong();

    private final Set<String> eventChannels = new HashSet<>();
    private Map<Integer, String> notifications = new HashMap<>();
    private Intent permissionRequest;
    private PrintStream out;
    private ActivityController<? extends Activity> main;

    /** Starts the given FlutterActivity and handles each line of in; returns the console. */
    public static StartConsole run(BufferedReader in, PrintStream out, String activityClass) throws Exception {
        // the ad service on loopback (its address goes to the app as the system property newad.api)
        localserver.AdServer.start(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/localserver/ads-inventory.json")), StandardCharsets.UTF_8));
        // the analytics collector on loopback (its address goes to the app as the system property galaxy.server)
        System.setProperty("galaxy.server", new analytics.collector.AnalyticsCollector(0).url());
        // the object-storage server on loopback (its address goes to the app as the system property nos.server)
        localserver.StorageServer.start(new java.io.File("target/nos-storage"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's external storage
        StartConsole console = new StartConsole();
        console.out = out;
        DartExecutor.setDartSide(console.dartSide());
        console.main = Robolectric.buildActivity(Class.forName(activityClass).asSubclass(Activity.class)).setup();
        idle();
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                try {
                    console.handle(line.trim().replace("$cache", console.main.get().getCacheDir().getPath()));
                } catch (Exception e) {
                    out.println("failed: " + e);
                }
                idle();
                console.report();
            }
        }
        console.finish();
        return console;
    }

    void handle(String line) throws Exception {
        String[] parts = line.split("\\s+", 3);
        String rest = line.substring(parts[0].length()).trim();
        if (parts[0].equals("intent")) {
            deliverIntent(parts[1], parts.length > 2 ? (JSONObject) parse(parts[2]) : new JSONObject());
        } else if (parts[0].equals("vendor")) {
            vendor(line.split("\\s+", 4));
        } else if (parts[0].equals("oaid")) {
            oaid(parts[1]);
        } else if (parts[0].equals("sns")) {
            SnsHosts.handle(main.get(), line.split("\\s+", 3), out);
        } else if (parts[0].equals("grant")) {
            grant(parts[1]);
        } else if (parts[0].equals("camera")) {
            camera(new File(rest));
        } else if (parts[0].equals("net")) {
            sdk.SdkExample.network(main.get().getApplication(), out, parts[1]);
        } else if (parts[0].equals("cache")) {
            File file = new File(main.get().getCacheDir(), parts[2]);
            file.getParentFile().mkdirs();
            out.println("cached " + Files.copy(java.nio.file.Paths.get(parts[1]), file.toPath(), StandardCopyOption.REPLACE_EXISTING));
        } else if (parts[0].equals("result")) {
            result(parts[1].equals("ok"));
        } else if (isMessageChannel(parts[0])) {
            sendMessage(parts[0], toJava(parse(rest)));
        } else {
            invoke(parts[0], parts[1], parts.length > 2 ? toJava(parse(parts[2])) : null);
        }
    }

    static boolean isMessageChannel(String channel) {
        return channel.equals("interact_message") || channel.equals("ntes/message/magic_box")
                || channel.startsWith("dev.flutter.pigeon.");
    }

    static MethodCodec methodCodec(String channel) {
        return channel.equals("media") ? JSONMethodCodec.INSTANCE : StandardMethodCodec.INSTANCE;
    }

    DartExecutor messenger() {
        return ((FlutterActivity) main.get()).getFlutterEngine().getDartExecutor();
    }

    void sendMessage(String channel, Object message) {
        messenger().handleMessageFromDart(channel, StandardMessageCodec.INSTANCE.encodeMessage(message),
                reply -> out.println("reply " + channel + ": " + show(StandardMessageCodec.INSTANCE.decodeMessage(reply))));
    }

    void invoke(String channel, String method, Object arguments) {
        MethodCodec codec = methodCodec(channel);
        if (method.equals("listen")) {
            eventChannels.add(channel);
        }
        messenger().handleMessageFromDart(channel, codec.encodeMethodCall(new MethodCall(method, arguments)), reply -> {
            if (reply == null) {
                out.println("reply " + channel + " " + method + ": MissingPluginException(No implementation found for method "
                        + method + " on channel " + channel + ")");
                return;
            }
            try {
                out.println("reply " + channel + " " + method + ": " + show(codec.decodeEnvelope(reply)));
            } catch (FlutterException e) {
                out.println("reply " + channel + " " + method + ": error " + e.code + " " + e.getMessage() + " " + show(e.details));
            }
        });
    }

    /** The Dart side: prints each message the app sends, and answers null as a Dart side with no handler. */
    BinaryMessenger dartSide() {
        return new BinaryMessenger() {
            public void send(String channel, ByteBuffer message) {
                send(channel, message, null);
            }

            public void send(String channel, ByteBuffer message, BinaryReply callback) {
                Object shown;
                try {
                    if (message == null) {
                        shown = "end of stream";
                    } else if (isMessageChannel(channel)) {
                        shown = show(StandardMessageCodec.INSTANCE.decodeMessage(message));
                    } else if (eventChannels.contains(channel) || channel.startsWith("nos/nosEvents")) {
                        shown = "event " + show(methodCodec(channel).decodeEnvelope(message));
                    } else {
                        MethodCall call = methodCodec(channel).decodeMethodCall(message);
                        shown = call.method + " " + show(call.arguments);
                    }
                } catch (RuntimeException e) {
                    shown = e.toString();
                }
                out.println("to dart " + channel + ": " + shown);
                if (callback != null) {
                    callback.reply(null);
                }
            }

            public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            }
        };
    }

    void deliverIntent(String activityClass, JSONObject json) throws Exception {
        Class<? extends Activity> cls = Class.forName(activityClass).asSubclass(Activity.class);
        Intent intent = new Intent(main.get(), cls);
        if (json.has("action")) {
            intent.setAction(json.getString("action"));
        }
        if (json.has("data")) {
            intent.setData(Uri.parse(json.getString("data")));
        }
        JSONObject extras = json.optJSONObject("extras");
        for (Iterator<String> keys = extras == null ? null : extras.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof Double) {
                intent.putExtra(key, (Double) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else {
                intent.putExtra(key, value.toString());
            }
        }
        if (cls.isInstance(main.get())) {
            main.newIntent(intent);
        } else {
            Robolectric.buildActivity(cls, intent).setup();
        }
        out.println("intent delivered to " + activityClass);
    }

    /** The user grants the permission; the app's pending request for it is answered as by the system's dialog. */
    void grant(String permission) {
        shadowOf(main.get().getApplication()).grantPermissions(permission);
        out.println("granted " + permission);
        String[] names = permissionRequest == null ? null : permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (names != null && Arrays.asList(names).contains(permission)) {
            int[] results = new int[names.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = main.get().checkSelfPermission(names[i]);
            }
            shadowOf(main.get()).receiveResult(permissionRequest, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            permissionRequest = null;
        }
    }

    /** A camera app adds the video: its row (added at the file's time), then its bytes written through the row's URI. */
    void camera(File video) throws Exception {
        ContentResolver resolver = main.get().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
        row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        row.put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/Camera/");
        row.put(MediaStore.Video.Media.SIZE, video.length());
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream to = resolver.openOutputStream(uri)) {
            Files.copy(video.toPath(), to);
        }
        ContentValues date = new ContentValues();
        date.put(MediaStore.Video.Media.DATE_ADDED, video.lastModified() / 1000);
        resolver.update(uri, date, null, null);
        out.println("camera added " + uri);
    }

    /** The user answers the screen last opened for a result; ok also grants what that screen grants. */
    void result(boolean ok) {
        ShadowActivity.IntentForResult screen; // newest first; grant answers the permission dialogs
        do {
            screen = shadowOf(main.get()).getNextStartedActivityForResult();
        } while (screen != null && (screen.requestCode < 0 || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(screen.intent.getAction())));
        if (screen == null) {
            out.println("no screen opened for a result");
            return;
        }
        if (ok && Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(screen.intent.getAction())) {
            shadowOf(main.get().getPackageManager()).setCanRequestPackageInstalls(true);
        }
        shadowOf(main.get()).receiveResult(screen.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        out.println("result " + (ok ? "ok" : "cancel") + " to " + describe(screen.intent));
    }

    /** Prints each activity the app started and each notification posted or removed since the last line. */
    void report() {
        for (Intent started; (started = shadowOf(main.get().getApplication()).getNextStartedActivity()) != null; ) {
            SnsHosts.started(started);
            permissionRequest = PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction()) ? started : permissionRequest;
            out.println("started " + describe(started));
        }
        Map<Integer, String> posted = new HashMap<>();
        for (StatusBarNotification n : ((NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            Bundle extras = n.getNotification().extras;
            String shown = n.getId() + " title " + show(Objects.toString(extras.getCharSequence(Notification.EXTRA_TITLE), null))
                    + " text " + show(Objects.toString(extras.getCharSequence(Notification.EXTRA_TEXT), null));
            if (!shown.equals(notifications.get(n.getId()))) {
                out.println("notification posted " + shown);
            }
            posted.put(n.getId(), shown);
        }
        for (Integer id : notifications.keySet()) {
            if (!posted.containsKey(id)) {
                out.println("notification removed " + id);
            }
        }
        notifications = posted;
    }

    static String describe(Intent intent) {
        return (intent.getComponent() != null ? intent.getComponent().flattenToShortString() : intent.getAction())
                + " data " + intent.getData() + " type " + intent.getType();
    }

    /**
     * A vendor's push service: "vendor rom Xiaomi|HUAWEI|meizu|OPPO|vivo" makes the device that maker's, "vendor wait
     * <ms>" lets that time pass (push starts 5 s after privacy_info), "vendor xiaomi|meizu|huawei|vivo <type> [payload]"
     * sends what that service broadcasts (types: the stubs' receivers, e.g. xiaomi pass_through, arrived, clicked);
     * an activity the app then starts (PushActivity on a tap) is run.
     */
    void oaid(String id) throws Exception {
        if (id.equals("none")) {
            System.clearProperty("msa.oaid");
        } else {
            System.setProperty("msa.oaid", id);
        }
        Application app = main.get().getApplication();
        app.getSharedPreferences("oaid_confid", 0).edit().clear().commit();
        new com.netease.oaid.OaidManager().getOaid(app, oaid -> out.println("oaid: \"" + oaid + "\""));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
    }

    void vendor(String[] p) throws Exception {
        Application app = main.get().getApplication();
        String payload = p.length > 3 ? p[3] : null;
        switch (p[1]) {
            case "rom":
                ShadowBuild.setManufacturer(p[2]);
                ShadowBuild.setBrand(p[2]);
                ShadowSystemProperties.override("ro.build.hw_emui_api_level", p[2].equalsIgnoreCase("huawei") ? "21" : "");
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(p[2])));
                break;
            case "xiaomi": com.xiaomi.mipush.sdk.PushMessageReceiver.send(app, p[2], payload); break;
            case "meizu": com.meizu.cloud.pushsdk.MzPushMessageReceiver.send(app, p[2], payload); break;
            case "huawei": com.huawei.hms.support.api.push.PushReceiver.send(app, p[2], payload); break;
            case "vivo": com.vivo.push.sdk.OpenClientPushMessageReceiver.send(app, p[2], payload); break;
            default: out.println("unknown vendor line"); return;
        }
        out.println("vendor " + p[1] + " " + p[2]);
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null && started.getComponent() != null && !started.getComponent().getClassName().equals(MAIN)) {
            Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
            out.println("started " + started.getComponent().getClassName());
        }
    }

    /** At the end of the input: runs the main looper until nothing new is printed for 2 s, at most 30 s. */
    void finish() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000, quiet = System.currentTimeMillis() + 2000;
        for (long seen = printed.get(); System.currentTimeMillis() < Math.min(end, quiet); ) {
            idle();
            report();
            if (printed.get() != seen) {
                seen = printed.get();
                quiet = System.currentTimeMillis() + 2000;
            }
        }
    }

    /** Runs the main looper for a moment, so answers from background work are printed too. */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static Object parse(String json) throws Exception {
        return new JSONTokener(json).nextValue();
    }

    /** JSON values as the Dart side's values: maps, lists, Integer (or Long), Double, String, Boolean, null. */
    static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    static String show(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return (wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped)).replace("\\/", "/");
    }
}
