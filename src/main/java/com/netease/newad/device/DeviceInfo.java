/*
 * Gathers device, network, screen, carrier and locale facts through static getters that need no
 * setup. Getters that need a context get it from context(), which prefers AdConfig.context and
 * falls back to the AdManager singleton's context. Identifier getters delegate to ASMPrivacyUtil,
 * and the getters taking a boolean zero pass their raw value through form() to pick plain or MD5
 * output. Getters that query the context or Settings catch exceptions and return null, an empty
 * string or a fixed default.
 */
package com.netease.newad.device;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.netease.ASMPrivacyUtil;
import com.netease.newad.AdManager;
import com.netease.newad.config.AdConfig;

import java.util.Locale;

/**
 * Device facts for ad requests and the device report, read through the SDK's context. Identifiers
 * go through ASMPrivacyUtil; none of the getters throws.
 */
public class DeviceInfo {

    private static Context context() {
        // The context is looked up again on each call and never cached, so a later change to
        // AdConfig.context takes effect right away.
        return AdConfig.context != null ? AdConfig.context : AdManager.getInstance().getContext();
    }

    /** The plain value, or its MD5 form when zero is true (the "...0" fields); empty stays empty. */
    private static String form(String value, boolean zero) {
        // Example: form("abc", true) returns CommonUtils.md5("abc"), but form("", true) returns ""
        // unchanged, so an absent id is never hashed.
        return zero && !CommonUtils.isEmpty(value) ? CommonUtils.md5(value) : value;
    }

    public static String getImei() {
        return ASMPrivacyUtil.getDeviceId();
    }

    public static String getMacAddress() {
        return ASMPrivacyUtil.getMacAddress();
    }

    public static String getImsi() {
        return ASMPrivacyUtil.getSubscriberIdWithCache();
    }

    public static WifiInfo getWifiInfo() {
        try {
            // The manager comes from the application context. A null manager or any exception
            // yields null, so callers must null-check the result.
            WifiManager wm = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_DeviceInfo-getWifiInfo-Exception-", e);
            return null;
        }
    }

    private static NetworkInfo activeNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_DeviceInfo-activeNetwork-Exception-", e);
            return null;
        }
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        // All three checks matter: an active but disconnected Wi-Fi network, or a connected mobile
        // one, both give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getBuildDisplay() {
        return Build.DISPLAY;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.BRAND + " " + Build.MODEL;
    }

    public static String getCpuAbi() {
        // The first entry is the device's preferred ABI. An empty array yields "" instead of an
        // index exception.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /** "width:height" in pixels; "0:0" without a context. */
    public static String getScreenResolution() {
        try {
            DisplayMetrics dm = context().getResources().getDisplayMetrics();
            return dm.widthPixels + ":" + dm.heightPixels;
        } catch (Exception e) {
            return "0:0";
        }
    }

    /** "pad" on large screens, else "phone". */
    public static String getDeviceType() {
        try {
            // Masking keeps only the size bits. LARGE and XLARGE compare at or above LARGE and map
            // to "pad", while UNDEFINED, SMALL and NORMAL map to "phone".
            int size = context().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
        } catch (Exception e) {
            return "phone";
        }
    }

    /** Android ID, or the app's virtual id when the user rejected the privacy policy. */
    public static String getAndroidId() {
        try {
            if (ASMPrivacyUtil.isVirtual()) {
                return ASMPrivacyUtil.getVirtualId();
            }
            // A null from Settings is returned as is; only an exception becomes "".
            return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceUniqueId(boolean zero) {
        return form(getAndroidId(), zero);
    }

    /** Tracking id: the OAID (MD5 form when zero is true). */
    public static String getTrackerDeviceId(boolean zero) {
        return form(AdConfig.getOaid(), zero);
    }

    /** MCC + MNC of the SIM operator, e.g. "46000"; "" when unknown. */
    public static String getCarrierCode() {
        try {
            String code = ASMPrivacyUtil.getSimOperatorWithCache();
            return code == null ? "" : code;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMcc() {
        String code = getCarrierCode();
        // Example: "46000" gives MCC "460"; a code shorter than three characters gives "".
        return code.length() >= 3 ? code.substring(0, 3) : "";
    }

    public static String getMnc() {
        String code = getCarrierCode();
        // Example: "46000" gives MNC "00". A code of exactly three characters gives "" because of
        // the strict comparison.
        return code.length() > 3 ? code.substring(3) : "";
    }

    public static String getLanguage() {
        // The default locale is read on each call, so a locale change at runtime shows up in the
        // next result.
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
