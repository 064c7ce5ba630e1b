/*
 * Robolectric tests that drive the push plug-in the way Dart and the vendor receiver would. Each
 * test sets a manufacturer string and sends Dart's privacy_info through MainActivity's engine so
 * that push is set up and started. It then feeds messages in through PushMessageReceiver.send and
 * checks what reached Dart, the notification manager and the GalaxyCore event queue. setUp resets
 * the static singletons and PushPlugin's cache, then installs a fake Dart side that records each
 * "on_data" call on the "push" channel into onData, which last() searches. Posted and delayed work
 * runs only when the test advances the main looper with idle().
 */
package com.netease.cm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.netease.newsappf.MainActivity;
import com.netease.newsappf.push.PushActivity;
import com.netease.push.newpush.PushSdk;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 25-29 (push) through MainActivity, the "push" channel and PushActivity; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Shared payload: the asserts expect skipType docid with skipId D1 to reach the stats event as
     * type article and id D1, and title T and content C to become the notification's title and
     * text.
     */
    private static final String PAYLOAD =
            "{\"msgId\":\"m1\",\"title\":\"T\",\"content\":\"C\",\"skipType\":\"docid\",\"skipId\":\"D1\"}";
    /**
     * Arguments of each on_data call Dart would have received, in arrival order; each is a map
     * with "type" and "data", and tests clear it so they count only later calls.
     */
    private final List<Map<String, Object>> onData = new ArrayList<>();
    private ActivityController<MainActivity> main;
    private Application app;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // Resets the static "instance" field of each listed class so every test starts with fresh
        // singletons; two classes are loaded by name, and setUp throws if any class lacks the
        // field.
        for (Class<?> c : new Class<?>[]{PushSdk.class, PushDispatcher.class, com.vivo.push.PushClient.class,
                Class.forName("com.netease.newsappf.push.PushManager"), Class.forName("com.netease.newsappf.CommonInfo")}) {
            set(c, "instance", null);
        }
        // The static cachedMessages list outlives a test, so it is emptied here, or a launch
        // cached in one test could reach the next test's engine.
        PushPlugin.instance = null;
        ((List<?>) get(PushPlugin.class, "cachedMessages")).clear();
        // Installed before MainActivity is built so that its engine talks to this fake; only
        // on_data calls on "push" are kept, reply callbacks are ignored and handlers Dart would
        // register are dropped.
        DartExecutor.setDartSide(new BinaryMessenger() {
            @Override public void send(String channel, ByteBuffer message) { send(channel, message, null); }
            @Override public void send(String channel, ByteBuffer message, BinaryReply callback) {
                if ("push".equals(channel)) {
                    MethodCall call = StandardMethodCodec.INSTANCE.decodeMethodCall(message);
                    if ("on_data".equals(call.method)) onData.add((Map<String, Object>) call.arguments);
                }
            }
            @Override public void setMessageHandler(String channel, BinaryMessageHandler handler) { }
        });
        app = RuntimeEnvironment.getApplication();
        // setup() takes MainActivity to the resumed state so its Flutter engine exists for call()
        // and privacyInfo().
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Removes the fake so that nothing sent after this test is recorded into this instance's
        // list.
        DartExecutor.setDartSide(null);
    }

    /**
     * Reads a field by reflection, private ones included; the null target means only static fields
     * can be read.
     */
    private static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due within it.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Plays Dart invoking a method on "push" with no arguments; the reply is read synchronously,
     * so it counts only if the handler answers before handleMessageFromDart returns, and an
     * unanswered call leaves "no reply".
     */
    private Object call(String method) {
        Object[] result = {"no reply"};
        main.get().getFlutterEngine().getDartExecutor().handleMessageFromDart("push",
                StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, null)),
                r -> result[0] = StandardMethodCodec.INSTANCE.decodeEnvelope(r));
        return result[0];
    }

    /** Dart's "privacy_info": push init, then start 5 s later. */
    private void privacyInfo() {
        // Sent on "interact_message" with the plain message codec, not the method codec, with
        // isRejectPrivacy false.
        Map<String, Object> message = new HashMap<>();
        message.put("messageName", "privacy_info");
        message.put("params", new HashMap<>(Map.of("isRejectPrivacy", false)));
        main.get().getFlutterEngine().getDartExecutor().handleMessageFromDart("interact_message",
                StandardMessageCodec.INSTANCE.encodeMessage(message), r -> { });
        // 5100 ms covers the 5 s wait before start plus 100 ms, so the delayed task is due.
        idle(5100);
    }

    /** The data of the last on_data of that type, or null. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> last(String type) {
        // Keeps the last match rather than the first, so repeated events of one type give the
        // newest data.
        Map<String, Object> found = null;
        for (Map<String, Object> m : onData) {
            if (type.equals(m.get("type"))) found = m;
        }
        return found == null ? null : (Map<String, Object>) found.get("data");
    }

    private PushActivity launch(Intent intent) {
        PushActivity activity = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
        // 10 ms of looper time lets what PushActivity posts to Dart be delivered before the caller
        // checks.
        idle(10);
        return activity;
    }

    /**
     * Scans GalaxyCore's static queue and returns the last event with this id, or null; callers
     * call getJSONObject on the result straight away.
     */
    private static JSONObject galaxyEvent(String id) throws Exception {
        JSONObject found = null;
        for (Object e : (List<?>) get(Class.forName("com.netease.galaxy.GalaxyCore"), "queue")) {
            if (id.equals(((JSONObject) e).optString("id"))) found = (JSONObject) e;
        }
        return found;
    }

    private List<Notification> notifications() {
        // Only notifications still posted are listed, so a cancelled notification drops out, which
        // the message-clearing test relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    // Job 25
    @Test
    public void supportAndIdQueries() {
        // The manufacturer string picks the channel; here only the xiao_mi support query is
        // expected to answer true.
        ShadowBuild.setManufacturer("Xiaomi");
        assertEquals(true, call("push_support_xiao_mi"));
        assertEquals(false, call("push_support_hua_wei"));
        assertEquals(false, call("push_support_vivo"));
        // The ids read empty because privacy_info has not yet started registration in this test.
        assertEquals("", call("push_id_xiao_mi")); // not registered yet
        assertEquals("", call("push_id_mei_zu"));
        assertEquals("no reply", call("unknown"));
    }

    // Jobs 27 and 29 (the channel chosen by ROM; a repeated privacy_info)
    @Test
    public void pushIdReachesDartAndIsPolled() {
        ShadowBuild.setManufacturer("Xiaomi");
        privacyInfo();
        Map<String, Object> id = last("on_push_id");
        assertEquals("xiaomi", id.get("push_channel"));
        assertFalse(((String) id.get("push_id")).isEmpty());
        // The id polled from Dart must equal the one pushed through on_push_id.
        assertEquals(id.get("push_id"), call("push_id_xiao_mi"));
        onData.clear();
        // A second privacy_info must send the same on_push_id data again, so repeated set-up does
        // not change the id.
        privacyInfo();
        assertEquals(id, last("on_push_id"));
    }

    // Job 26
    @Test
    public void pushArrivalReachesDartNotificationAndStats() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        privacyInfo();
        // pass_through is the transparent path; the asserts below show it is still flagged to Dart
        // and turned into a local notification.
        PushMessageReceiver.send(app, "pass_through", PAYLOAD);
        idle(10);
        Map<String, Object> push = last("on_receive_push");
        // Dart gets the label CHANNEL_XM, while the stats event below uses xiaomi for the same
        // channel.
        assertEquals("CHANNEL_XM", push.get("push_channel"));
        assertEquals(true, push.get("push_is_through"));
        assertEquals("T", ((Map<?, ?>) push.get("push_message")).get("title"));
        assertEquals(1, notifications().size());
        assertEquals("C", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        JSONObject kv = galaxyEvent("PUSH_A").getJSONObject("kv");
        assertEquals("xiaomi", kv.get("plat"));
        assertEquals("D1", kv.get("id"));
        assertEquals("article", kv.get("type"));
        assertEquals("m1", kv.get("msg_id"));
    }

    // Job 28
    @Test
    public void vendorTapOpensPushActivityWhichForwardsToDart() {
        ShadowBuild.setManufacturer("Xiaomi");
        privacyInfo();
        // The click starts PushActivity from the application context, which is why the started
        // intent is read from the app's shadow.
        PushMessageReceiver.send(app, "clicked", PAYLOAD);
        idle(10);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), started.getComponent().getClassName());
        PushActivity activity = launch(started);
        Map<String, Object> data = last("on_launch_push");
        assertEquals("D1", data.get("skipId"));
        // PushActivity hands the data to Dart, then finishes and starts MainActivity.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Launches wait for the next engine; the detached plug-in no longer listens. */
    @Test
    public void launchCachedUntilEngineAttaches() {
        ShadowBuild.setManufacturer("Xiaomi");
        privacyInfo();
        onData.clear();
        // Destroying MainActivity detaches its engine, so the launch below has nothing to deliver
        // to and must wait.
        main.pause().stop().destroy();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("newsapp://nc/docid/D1"));
        launch(link);
        assertTrue(onData.isEmpty());
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The cached launch lands between 1000 and 2100 ms after the new engine comes up: nothing
        // at 1000 ms, exactly one on_launch_scheme with fromLaunch true by 2100 ms.
        idle(1000);
        assertTrue(onData.isEmpty());
        idle(1100);
        assertEquals(1, onData.size());
        assertEquals("on_launch_scheme", onData.get(0).get("type"));
        assertEquals(true, onData.get(0).get("fromLaunch"));
        assertEquals("newsapp://nc/docid/D1", last("on_launch_scheme").get("scheme"));
        // Exactly one more event means only one plug-in still forwards arrivals.
        PushMessageReceiver.send(app, "arrived", PAYLOAD);
        idle(10);
        assertEquals(2, onData.size());
    }

    /** A tap on the local notification carries the bean; a "gulu://message" tap clears the message notifications. */
    @Test
    public void localNotificationTap_forwardsBeanAndClearsMessageNotifications() {
        ShadowBuild.setManufacturer("Xiaomi");
        privacyInfo();
        PushMessageReceiver.send(app, "pass_through", "{\"title\":\"msg\",\"scheme\":\"gulu://message/7\"}");
        PushMessageReceiver.send(app, "pass_through", PAYLOAD);
        idle(10);
        assertEquals(2, notifications().size());
        // The test does not rely on the list's order and picks the notification by its title msg.
        Notification message = notifications().get(0).extras.getString(Notification.EXTRA_TITLE).equals("msg")
                ? notifications().get(0) : notifications().get(1);
        // Launches the intent saved in the notification's PendingIntent, as a tap would.
        launch(shadowOf(message.contentIntent).getSavedIntent());
        assertEquals("gulu://message/7", last("on_launch_push").get("scheme"));
        // After the message tap only the T notification is left.
        assertEquals(1, notifications().size());
        assertEquals("T", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    /** A payload that is not JSON becomes an empty message; nested JSON reaches Dart as its text. */
    @Test
    public void payloadParsing() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        privacyInfo();
        // Text that is not JSON gives an empty message map, no notification, and a stats event
        // with id none and type other.
        PushMessageReceiver.send(app, "arrived", "not json");
        idle(10);
        assertEquals(new HashMap<>(), last("on_receive_push").get("push_message"));
        assertEquals(false, last("on_receive_push").get("push_is_through"));
        assertTrue(notifications().isEmpty());
        JSONObject kv = galaxyEvent("PUSH_A").getJSONObject("kv");
        assertEquals("none", kv.get("id"));
        assertEquals("other", kv.get("type"));
        // Nested object and array values reach Dart as their JSON text, and a JSON null stays as a
        // key whose value is null.
        PushMessageReceiver.send(app, "arrived", "{\"ext\":{\"a\":1},\"tags\":[2],\"n\":null}");
        idle(10);
        Map<?, ?> message = (Map<?, ?>) last("on_receive_push").get("push_message");
        assertEquals("{\"a\":1}", message.get("ext"));
        assertEquals("[2]", message.get("tags"));
        assertTrue(message.containsKey("n") && message.get("n") == null);
    }
}
