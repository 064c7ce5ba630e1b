/*
 * Reads push credentials and app data through the package manager and detects which vendor push
 * service the device supports. The Meizu, OPPO and vivo checks catch any Throwable from the vendor
 * SDK and report false.
 */
package com.netease.push.newpush.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcssdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Method;

/**
 * 推送通道相关工具类
 */
public class PushUtils {

    /**
     * Returns the manifest metadata string with a leading "push_" removed, e.g. "push_12345"
     * becomes "12345". Values without the prefix, and empty or null values, pass through
     * unchanged.
     */
    public static String getPushConfig(Context c, String key) {
        String target = getMetaDataString(c, key);
        if (!TextUtils.isEmpty(target) && target.startsWith("push_")) {
            // Five is the length of "push_".
            target = target.substring(5);
        }
        return target;
    }

    public static String getMetaDataInt(Context c, String name) {
        if (c == null) {
            return "";
        }
        try {
            // A missing key reads as 0 through Bundle.getInt, so the result is "0" rather than
            // empty.
            int value = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt(name);
            return String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getMetaDataString(Context c, String name) {
        if (c == null) {
            return "";
        }
        try {
            // Returns null when the key is absent, and "" when the context is null or the package
            // lookup fails.
            return c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * 获取App版本号
     */
    public static String getAppVersion(Context context) {
        // Returns versionName, or null for a null context, an empty package name, a failed lookup
        // or null package info.
        if (context != null && !TextUtils.isEmpty(context.getPackageName())) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return packageInfo != null ? packageInfo.versionName : null;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            return null;
        }
        return null;
    }

    /**
     * 是否是miui
     */
    public static boolean isMiui(Context c) {
        boolean isMIUI = MiPushClient.shouldUseMIUIPush(c);
        if (!isMIUI) {
            // When the MiPush SDK check says no, falls back to the build manufacturer, compared
            // case-insensitively.
            isMIUI = "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        }
        return isMIUI;
    }

    /**
     * 是否是HUAWEI
     */
    public static boolean isHuaweiDevice(Context c) {
        boolean isEmui = false;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", String.class);
            // Reads the EMUI API level system property through reflection. A missing or
            // non-numeric value throws, is caught, and leaves the result false.
            String emuiLevel = (String) get.invoke(systemProperties, "ro.build.hw_emui_api_level");
            // For example, level "10" passes and "8" fails.
            isEmui = Integer.parseInt(emuiLevel) >= 9;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        PackageManager packageManager = c.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo("com.huawei.hwid", 0);
            // HMS 版本过低时不使用华为推送
            if (info != null && isEmui) {
                // With EMUI confirmed, the HMS package version code must also reach this minimum.
                // If that package is not installed, the exception is caught and the property check
                // alone decides.
                isEmui = info.versionCode >= 20401300;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isEmui;
    }

    /**
     * 是否是MEIZU
     */
    public static boolean isMeizuDevice(Context c) {
        boolean isMeizu = false;
        try {
            isMeizu = MzSystemUtils.isBrandMeizu(c);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return isMeizu;
    }

    /**
     * 是否是OPPO
     */
    public static boolean isOppoDevice(Context c) {
        boolean isOppo = false;
        try {
            isOppo = PushManager.isSupportPush(c);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return isOppo;
    }

    /**
     * 是否是VIVO
     */
    public static boolean isVivoDevice(Context c) {
        boolean isVivo = false;
        try {
            isVivo = PushClient.getInstance(c).isSupport();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return isVivo;
    }
}
