/*
 * Holds static helpers over Android system services: emulator detection, the device id, the
 * display cutout, the IPv4 address, installed packages, network state, permissions, the soft
 * keyboard and the clipboard. They keep no state, and each works only from the Context or Activity
 * it is given. Methods that take an Activity use its window or system services, so they expect a
 * live activity.
 */
package com.netease.cm.magicbox;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device helpers behind the "ntes/message/magic_box" messages.
 */
public class DeviceUtils {

    /** True when the Build fields name an emulator image. */
    public static boolean isEmulator() {
        // Any single match counts as an emulator. The checks compare only the fixed Build fields.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion") || Build.PRODUCT.contains("sdk")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** True when the activity's window has a display cutout (Android P and later). */
    public static boolean hasNotch(Activity activity) {
        // Returns false below Android P even when the screen has a cutout.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // getRootWindowInsets is null until the decor view is attached, so an early call returns
        // false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /** IPv4 address of the first interface that is up and not loopback, "" when none. */
    public static String getIpAddress() {
        try {
            // Interfaces are taken in enumeration order, and IPv6 addresses are skipped. A null
            // interface list makes Collections.list throw, which is caught and gives "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 only checks that the package exists, and NameNotFoundException means it is
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when an active network is connected. */
    public static Boolean checkNetwork(Context context) {
        // The return type is a boxed Boolean, but the value is never null.
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only TYPE_WIFI counts, so a connected mobile or ethernet network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean checkPermission(Context context, String permission) {
        // Checks only this app's own grant, unlike CommonUtils.hasPermission, which also accepts
        // an IPC caller's.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The answer reaches MagicBoxPlugin's RequestPermissionsResultListener. */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // Asks for exactly one permission, and requestCode comes back with the answer.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void hideSoftKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Falls back to the decor view when nothing has focus, so there is still a window token to
        // hide the keyboard from.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Opens the app's details screen in the system settings, where the permission can be granted. */
    public static void gotoSystemSetting(Activity activity, String permission, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        // The result arrives in onActivityResult with requestCode once the user leaves the
        // settings screen.
        activity.startActivityForResult(intent, requestCode);
    }

    public static Boolean writeClipBoard(Activity activity, String msg) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns false without touching the clipboard when the service is unavailable.
        if (cm == null) {
            return false;
        }
        cm.setPrimaryClip(ClipData.newPlainText("text", msg));
        return true;
    }

    /** Text of the primary clip, "" when there is none. */
    public static String readClipBoard(Activity activity) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // Only the first item is read, and coerceToText turns a non-text item such as a URI into
        // text.
        CharSequence text = clip.getItemAt(0).coerceToText(activity);
        return text == null ? "" : text.toString();
    }
}
