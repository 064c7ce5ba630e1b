/*
 * Drives the app shell end to end through MainActivity. setUp builds and resumes the activity,
 * then tests send messages on the "interact_message" channel as if they came from Dart and check
 * replies, stored preferences, notifications, log lines and analytics state. setUp also installs a
 * fake Dart side on DartExecutor that decodes what the shell sends back on that channel into
 * toDart. It resets the CommonInfo and NotificationHelper singletons so an earlier test's state
 * does not leak. Messages are StandardMessageCodec maps with a messageName and optional params,
 * and send returns whatever reply arrives before handleMessageFromDart returns.
 */
package com.netease.newsappf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.ASMPrivacyUtil;
import com.netease.cm.core.Core;
import com.netease.galaxy.Galaxy;
import com.netease.newsappf.notification.NotificationHelper;
import com.netease.newsappf.stats.PushStats;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 1-7 of the app shell, run through MainActivity and its "interact_message" channel. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * One codec on both sides: it encodes outgoing messages and decodes replies as well as
     * messages the shell pushes to Dart.
     */
    static final StandardMessageCodec CODEC = StandardMessageCodec.INSTANCE;
    /**
     * Filled by the fake Dart side, in send order, with the decoded messages the shell sends on
     * interact_message.
     */
    private final List<Object> toDart = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // BaseApp.onCreate already ran for this test's Application: keep the channel it set.
        String channel = CommonInfo.getInstance().getChannelId();
        // Reset, then restore the channel read above, so the new instance starts empty except for
        // the channel id.
        resetSingleton(CommonInfo.class);
        CommonInfo.getInstance().setChannelId(channel);
        resetSingleton(NotificationHelper.class);
        // Outbound messages are captured instead of reaching a real engine; only interact_message
        // is recorded, and handler registration is ignored.
        DartExecutor.setDartSide(new BinaryMessenger() {
            // The two-argument form forwards to the three-argument one so both paths are recorded.
            @Override public void send(String channel, java.nio.ByteBuffer message) { send(channel, message, null); }
            @Override public void send(String channel, java.nio.ByteBuffer message, BinaryReply callback) {
                if ("interact_message".equals(channel)) toDart.add(CODEC.decodeMessage(message));
            }
            @Override public void setMessageHandler(String channel, BinaryMessageHandler handler) { }
        });
        // setup() runs create, start and resume, so MainActivity's resume work has already run
        // when a test body begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Cleared so the static fake does not hold this test's toDart list into the next test.
        DartExecutor.setDartSide(null);
    }

    /** Each test runs in a new Application; the app's process-wide singletons are made anew. */
    static void resetSingleton(Class<?> type) throws Exception {
        // Needs each target class to keep its singleton in a static field named instance;
        // getDeclaredField throws NoSuchFieldException otherwise.
        java.lang.reflect.Field f = type.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private Object send(String name, Map<String, Object> params) {
        Map<String, Object> message = new HashMap<>();
        message.put("messageName", name);
        if (params != null) message.put("params", params);
        // A one-element array lets the lambda store the reply; the "no reply" marker stays if the
        // handler does not answer before handleMessageFromDart returns.
        Object[] reply = {"no reply"};
        activity.getFlutterEngine().getDartExecutor().handleMessageFromDart("interact_message",
                CODEC.encodeMessage(message), r -> reply[0] = CODEC.decodeMessage(r));
        return reply[0];
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static boolean logged(String tag, String text) {
        // Substring match over every entry ShadowLog holds for exactly this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void start_keepsContextAndReadsChannelFromAssets() {
        Context app = RuntimeEnvironment.getApplication();
        // The Application itself is what BaseApp and Core keep, checked by identity.
        assertSame(app, BaseApp.getInstance());
        assertSame(app, Core.getContext());
        assertEquals("netease_default", CommonInfo.getInstance().getChannelId());
        // Every plug-in registered: none failed, and a plug-in channel answers.
        assertTrue(ShadowLog.getLogsForTag("GeneratedPluginRegistrant").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("GeneratedPluginsRegister").isEmpty());
        // A raw method call on the push channel: any non-null reply, even an error envelope, shows
        // a handler is registered there.
        Object[] reply = {null};
        activity.getFlutterEngine().getDartExecutor().handleMessageFromDart("push",
                StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall("push_support_xiao_mi", null)), r -> reply[0] = r);
        assertNotNull(reply[0]);
    }

    @Test
    public void channelId_repliesChannel() {
        assertEquals("netease_default", send("channelId", null));
        // An empty messageName is ignored: no reply at all.
        assertEquals("no reply", send("", map()));
    }

    @Test
    public void accountData_storedInPrefs() {
        // The account is stored in the common_info preferences under key account and is also
        // handed to GalaxyCore.
        send("account_data", map("account_main", "user@x"));
        assertEquals("user@x", activity.getSharedPreferences("common_info", Context.MODE_PRIVATE).getString("account", null));
        assertEquals("user@x", com.netease.galaxy.GalaxyCore.getAccount());
        // With params present but no account_main, the stored account becomes an empty string
        // rather than being removed.
        send("account_data", map());
        assertEquals("", activity.getSharedPreferences("common_info", Context.MODE_PRIVATE).getString("account", null));
    }

    @Test
    public void virtualId_readBackByPrivacyUtil() throws Exception {
        send("virtualId", map("virtualId", "v-42"));
        // Resetting drops the in-memory instance, so the value must come back from storage,
        // proving it was persisted.
        resetSingleton(CommonInfo.class); // read back from the stored value
        assertEquals("v-42", ASMPrivacyUtil.getVirtualId());
    }

    @Test
    public void privacyInfo_storedThenPushInitAndStartFiveSecondsLater() {
        // Cleared so the push log checks see only lines produced by this message.
        ShadowLog.clear();
        send("privacy_info", map("isRejectPrivacy", false));
        // The lookup defaults to true, so false proves the value was written.
        assertFalse(activity.getSharedPreferences("common_info", Context.MODE_PRIVATE).getBoolean("isRejectPrivacy", true));
        assertFalse(ASMPrivacyUtil.isPrivacyMode());
        assertTrue(logged("[Push][Android]", "init sdk"));
        // The push start is posted on the main looper; it has not logged until the clock is
        // advanced by 5000 ms.
        assertFalse(logged("[Push][Android]", "start push"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(logged("[Push][Android]", "start push"));
    }

    @Test
    public void notification_shownCancelledAndTapSentToDart() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // click true gives the notification a content intent, and progress 40 shows as its
        // progress value; the test also expects it to be ongoing.
        send("notification", map("id", 7, "title", "t", "desc", "d", "click", true, "progress", 40));
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("t", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("d", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(40, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("NewsReaderHD", n.getChannelId());

        // The notification's saved tap intent is fed back to the running activity as a new intent,
        // and the shell should forward it to Dart with the id.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        controller.newIntent(tap);
        // Reading index 0 relies on the tap being the first message this test sends to Dart.
        assertEquals(map("messageName", "notification_click", "notification_id", 7), toDart.get(0));

        send("cancel_notification", map("id", 7));
        assertNull(shadowOf(nm).getNotification(7));

        // No title: the default one; no click: no content intent.
        send("notification", map("id", 8, "click", false));
        n = shadowOf(nm).getNotification(8);
        assertEquals("示例阅读", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(n.contentIntent);
    }

    @Test
    public void activityLife_crashUserIdAnalyticsOnResumeStopOnDestroy() {
        // The crash reporter gets the Galaxy device id as user id and release mode during start;
        // both are checked through its log lines.
        assertTrue(logged("FirebaseCrashlytics", "userId=" + Galaxy.getDeviceId(activity)));
        assertTrue(logged("FirebaseCrashlytics", "isReleaseMode=true"));
        // While the activity is resumed the default app key is in use.
        assertEquals("KJ7vb8", Galaxy.getAppKey());
        // Taking the activity through pause, stop and destroy stops analytics.
        controller.pause().stop().destroy();
        assertTrue(Galaxy.isStopped());
        // A push event while stopped switches to the push key; the next resume restores the default.
        PushStats.reportPushState("m", "xm", "1", "arrive", 1, "n");
        assertEquals("ROaAOy", Galaxy.getAppKey());
        // A new activity reaching resume switches the key back.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("KJ7vb8", Galaxy.getAppKey());
    }
}
