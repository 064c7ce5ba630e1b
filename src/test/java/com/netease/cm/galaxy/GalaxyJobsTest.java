/*
 * Runs the app's MainActivity under Robolectric with a local AnalyticsCollector whose url is
 * passed in through the galaxy.server system property. The tests drive the ntes/galaxy channel
 * with invoke and check what reaches the collector. Uploads happen asynchronously, so uploaded
 * polls the collector's bodies until an event with the wanted id appears, and the tests move the
 * activity through pause before they read them. Each test builds a new collector and activity, and
 * tearDown stops the collector and clears the property.
 */
package com.netease.cm.galaxy;

import static com.netease.cm.galaxy.AppChannels.invoke;
import static com.netease.cm.galaxy.AppChannels.map;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Base64;

import com.netease.galaxy.Galaxy;
import com.netease.newsappf.MainActivity;

import analytics.collector.AnalyticsCollector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Jobs 10-13: the "ntes/galaxy" channel of the running app, with uploads reaching the collector. */
@RunWith(RobolectricTestRunner.class)
public class GalaxyJobsTest {
    static final String CH = "ntes/galaxy";
    private AnalyticsCollector collector;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        collector = new AnalyticsCollector(0);
        // Set before the activity is built, so the address is already in place when the app first
        // starts.
        System.setProperty("galaxy.server", collector.url());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        collector.stop();
        System.clearProperty("galaxy.server");
    }

    private void init() {
        // init must answer null; the appId given here is the one later read back through
        // Galaxy.getAppKey.
        assertNull(invoke(activity, CH, "init", map("appId", "KJ7vb8", "channelId", "c1", "account", "",
                "userAgent", "NewsApp/1.0", "sendDataInterval", 30, "logEnable", true, "isRejectPrivacy", false)));
    }

    /** Waits for the upload that holds eventId and returns that event together with its batch. */
    private JSONObject[] uploaded(String eventId) throws Exception {
        // Up to 200 rounds with a 50 ms sleep after each, about ten seconds in all. Every round
        // rescans every upload body, so the event is found in whichever batch carried it.
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            for (String body : collector.uploads()) {
                JSONArray events = new JSONObject(body).getJSONArray("events");
                for (int k = 0; k < events.length(); k++) {
                    if (eventId.equals(events.getJSONObject(k).getString("id"))) {
                        // Returns the matched event together with its whole batch body, so
                        // batch-level fields such as deviceId can also be checked.
                        return new JSONObject[]{events.getJSONObject(k), new JSONObject(body)};
                    }
                }
            }
        }
        throw new AssertionError("no upload with " + eventId + " in " + collector.uploads());
    }

    @Test
    public void initThenTrackAndTimedEvent_reachCollectorOnBackground() throws Exception {
        // Read before init, so the upload check below shows that init keeps the device id that
        // already existed.
        String idBefore = Galaxy.getDeviceId(activity);
        init();
        assertEquals("KJ7vb8", Galaxy.getAppKey());
        assertFalse(Galaxy.isStopped());
        assertFalse(((String) invoke(activity, CH, "getSessionId", null)).isEmpty());
        assertNotNull(invoke(activity, CH, "getVersion", null));

        invoke(activity, CH, "track", map("eventId", "SHOW", "kv", map("id", "A1")));
        invoke(activity, CH, "track", map("eventId", "READ", "kv", map("id", "A2"), "du", 1200, "tp", "art", "pg", 0.5));
        // A non-map argument to track is answered with null and raises no error.
        assertNull(invoke(activity, CH, "track", "not a map"));
        invoke(activity, CH, "duStart", map("eventId", "STAY", "tag", "home"));
        // Advancing the main looper's clock by 1500 ms between duStart and duStop gives the STAY
        // event a du of exactly 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        invoke(activity, CH, "duStop", map("eventId", "STAY", "tag", "home"));
        controller.pause().stop();

        JSONObject[] show = uploaded("SHOW");
        assertEquals("A1", show[0].getJSONObject("kv").getString("id"));
        assertEquals(idBefore, show[1].getString("deviceId"));
        JSONObject read = uploaded("READ")[0];
        assertEquals(1200, read.getLong("du"));
        assertEquals("art", read.getString("tp"));
        assertEquals(0.5, read.getDouble("pg"), 1e-6);
        JSONObject stay = uploaded("STAY")[0];
        assertEquals(1500, stay.getLong("du"));
        assertEquals("home", stay.getJSONObject("kv").getString("tag"));
    }

    @Test
    public void identifiers_deviceIdStableAndPrivacyHidesImeiAndMac() {
        // A MAC address is put on the shadow WiFi connection before init, so getMac has a value it
        // can return or hide.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        String before = Galaxy.getDeviceId(activity);
        init();
        assertEquals(before, invoke(activity, CH, "getDeviceId", null));
        // the app's own init (MainActivity.onResume) took the stored choice, so Dart sends its own
        invoke(activity, CH, "updateRejectPrivacy", map("isRejectPrivacy", false));
        assertTrue(invoke(activity, CH, "getVirtualId", null) instanceof String);
        assertEquals("0a:1b:2c:3d:4e:5f", invoke(activity, CH, "getMac", null));

        // Once privacy is rejected, IMEI and MAC come back as empty strings while the device id
        // stays the same as before init.
        assertNull(invoke(activity, CH, "updateRejectPrivacy", map("isRejectPrivacy", true)));
        assertEquals("", invoke(activity, CH, "getImei", null));
        assertEquals("", invoke(activity, CH, "getMac", null));
        assertEquals(before, invoke(activity, CH, "getDeviceId", null));
    }

    @Test
    public void eventKeepsItsChannelWhenUploadedAfterTheAppsOwnInit() throws Exception {
        // Init with channel hchan; after pause and resume, which run the app's own init again, the
        // queued event must still upload with hchan.
        invoke(activity, CH, "init", map("appId", "BG", "channelId", "hchan", "sendDataInterval", 30,
                "logEnable", true, "isRejectPrivacy", false));
        invoke(activity, CH, "track", map("eventId", "BG_1"));
        controller.pause().resume();
        assertEquals("hchan", uploaded("BG_1")[0].getString("channel"));
    }

    @Test
    public void setAccountAndAccountData_reachUploadedRecords() throws Exception {
        init();
        invoke(activity, CH, "setAccount", "alice@example.com");
        invoke(activity, CH, "track", map("eventId", "ACC1"));
        // account_data on interact_message replaces the account for later events, so ACC2 carries
        // the account_main value. setAccount with null then leaves ACC3 with an empty i field.
        AppChannels.send(activity, "interact_message", map("messageName", "account_data", "params", map("account_main", "bob")));
        invoke(activity, CH, "track", map("eventId", "ACC2"));
        invoke(activity, CH, "setAccount", null);
        invoke(activity, CH, "track", map("eventId", "ACC3"));
        controller.pause().stop();

        assertEquals("alice@example.com", decode(uploaded("ACC1")[0].getString("i")));
        assertEquals("bob", decode(uploaded("ACC2")[0].getString("i")));
        assertEquals("", uploaded("ACC3")[0].getString("i"));
    }

    @Test
    public void initAgainAddsNoSecondLifecycleCallback() throws Exception {
        // Reads Application's private list of lifecycle callbacks by reflection, so the size can
        // be compared before and after a second init.
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        init();
        int registered = ((List<?>) callbacks.get(activity.getApplication())).size();
        init();
        assertEquals(registered, ((List<?>) callbacks.get(activity.getApplication())).size());
    }

    /**
     * The i field holds Base64 text; this turns it back into the account string, decoding the
     * bytes with the platform's default charset.
     */
    private static String decode(String b64) {
        return new String(Base64.decode(b64, Base64.DEFAULT));
    }
}
