/*
 * Runs MainActivity with an AppChannels instance installed as the Dart side and sends
 * messageName/params maps on the ntes/message/magic_box channel. Each check looks at the
 * synchronous reply, at the last event the app pushed back, or at both; lastEvent reads that event
 * from the end of dart.received. Robolectric shadows set the network, permission, activity-result
 * and build state between messages. The final test calls DeviceUtils directly.
 */
package com.netease.cm.magicbox;

import static com.netease.cm.galaxy.AppChannels.map;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import com.netease.cm.galaxy.AppChannels;
import com.netease.newsappf.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

/** Job 15: the "ntes/message/magic_box" channel of the running app, then DeviceUtils' branches. */
@RunWith(RobolectricTestRunner.class)
public class MagicBoxTest {
    static final String CH = "ntes/message/magic_box";
    private final AppChannels dart = new AppChannels();
    private MainActivity activity;

    @Before
    public void setUp() {
        // Installed before the activity is built and cleared in tearDown, so every message the app
        // sends during the test lands in dart.received.
        DartExecutor.setDartSide(dart);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        DartExecutor.setDartSide(null);
    }

    private Object send(String name, Map<String, Object> params) {
        return AppChannels.send(activity, CH, map("messageName", name, "params", params));
    }

    /**
     * Only the newest received message is checked, so each call must come right after the action
     * that produced its event, with no other message in between.
     */
    private Object lastEvent(String name) {
        Map<?, ?> last = (Map<?, ?>) dart.received.get(dart.received.size() - 1);
        assertEquals(name, last.get("messageName"));
        return last.get("params");
    }

    @Test
    public void deviceInfoNetworkClipboardKeyboard() {
        Map<?, ?> info = (Map<?, ?>) send("getAndroidDeviceInfo", null);
        assertEquals(Build.MODEL, info.get("model"));
        assertEquals(true, info.get("isRealDevice"));
        assertEquals(35, ((Map<?, ?>) info.get("version")).get("sdkInt"));
        assertTrue(send("getAddressIp", null) instanceof String);
        assertEquals(true, send("checkAppInstalled", map("packageName", activity.getPackageName())));
        assertEquals(false, send("checkAppInstalled", map("packageName", "com.example.missing")));

        // Before any network is set, checkNetwork is true and isWifi false; once a connected
        // TYPE_WIFI network is made active, isWifi turns true.
        assertEquals(true, send("checkNetwork", null));
        assertEquals(false, send("isWifi", null));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(true, send("isWifi", null));
        // The connectivity broadcast makes the app push a network event; with WiFi active, the
        // last event must carry networkStatus 2.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(map("networkStatus", 2), lastEvent("network"));

        assertEquals(true, send("writeClipBoard", map("msg", "hello")));
        assertEquals("hello", send("readClipBoard", null));

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(activity.getWindow().getDecorView(), 0);
        assertNull(send("hideSoftKeyBoard", null));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void permissionCheckRequestAndSettings_sendResultMessages() {
        String perm = Manifest.permission.ACCESS_FINE_LOCATION;
        assertEquals(false, send("checkPermission", map("permission", perm)));
        // An empty permission name is answered with null instead of a boolean.
        assertNull(send("checkPermission", map("permission", "")));
        shadowOf(activity.getApplication()).grantPermissions(perm);
        assertEquals(true, send("checkPermission", map("permission", perm)));

        assertNull(send("requestPermission", map("permission", perm, "requestCode", 7)));
        assertEquals(perm, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The result is delivered by hand with the same request code, 7, and the app forwards it
        // as an onRequestPermissionsResult event.
        activity.onRequestPermissionsResult(7, new String[]{perm}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(map("requestCode", 7, "hasPermission", true), lastEvent("onRequestPermissionsResult"));

        assertNull(send("gotoSystemSetting", map("permission", perm, "requestCode", 9)));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // The permission was granted earlier in this test, and the return from settings with
        // request code 9 produces hasPermission true.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(map("requestCode", 9, "hasPermission", true), lastEvent("onRequestPermissionsResult"));
    }

    @Test
    public void everyMessageIsReplied_andOnlySettingsScreensReportPermission() {
        assertNull(send("unknownName", null));
        int events = dart.received.size();
        // A result for another request code and another settings screen must add no event, so the
        // received count stays unchanged.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), 2333);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(events, dart.received.size());

        assertNull(send("gotoSystemSetting", map("permission", Manifest.permission.CAMERA, "requestCode", 9)));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // CAMERA is not granted in this test, and the cancelled return from settings yields
        // hasPermission false.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(map("requestCode", 9, "hasPermission", false), lastEvent("onRequestPermissionsResult"));
    }

    @Test
    public void deviceUtilsBranches() {
        assertFalse(DeviceUtils.isEmulator());
        // A fingerprint with generic emulator parts makes isEmulator return true.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        assertTrue(DeviceUtils.isEmulator());
        // A null argument is accepted and gives false.
        assertFalse(DeviceUtils.hasNotch(null));
        // Nothing was written to the clipboard in this test's new activity, so the read returns an
        // empty string.
        assertEquals("", DeviceUtils.readClipBoard(activity));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, checkNetwork and isWifi both return false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(DeviceUtils.checkNetwork(activity));
        assertFalse(DeviceUtils.isWifi(activity));
    }
}
