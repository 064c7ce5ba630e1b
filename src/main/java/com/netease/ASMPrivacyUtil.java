/*
 * Stands in for system queries of hardware and MAC addresses, device and subscriber IDs, SIM data,
 * installed apps and running processes. Most methods return an empty array, string or list after
 * calling logEvent and reportHook, which have no effect here. The three WithCache methods read the
 * real value from TelephonyManager and keep it in the shared cache map under a fixed key, so later
 * calls reuse it. The subscriber ID path also tracks READ_PHONE_STATE, so a value read without the
 * permission is read again once it is granted.
 */
package com.netease;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.netease.cm.core.AppContextHolder;
import com.netease.cm.core.log.LogUtil;
import com.netease.newsappf.CommonInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacements for privacy-sensitive system calls; most of them return empty values
 * instead of real device data, some return cached values.
 */
public class ASMPrivacyUtil {

    /**
     * Holds one CacheEntity per key: "key_subscriberid", "key_sim_operator_name" and
     * "key_sim_operator". Entries are created on first use and never removed, so a cached value
     * lasts as long as the class stays loaded.
     */
    private static final Map<String, CacheEntity> cache = new ConcurrentHashMap<>(2);

    /**
     * Returns an empty array rather than null, so callers that read its length get 0.
     */
    public static byte[] getHardwareAddress() {
        logEvent("hook getHardwareAddress 被调用");
        reportHook();
        return new byte[0];
    }

    public static String getVirtualId() {
        logEvent("hook getVirtualId 被调用");
        reportHook();
        // The value comes from CommonInfo unchanged; this class does not cache it.
        String virtualId = CommonInfo.getInstance().getVirtualId();
        logEvent("hook getVirtualId : " + virtualId);
        return virtualId;
    }

    public static String getMacAddress() {
        logEvent("hook getMacAddress 被调用");
        reportHook();
        return "";
    }

    public static String getDeviceId() {
        logEvent("hook getDeviceId 被调用");
        reportHook();
        return "";
    }

    public static String getSubscriberId2() {
        logEvent("hook getSubscriberId 被调用");
        reportHook();
        return "";
    }


    /**
     * The first call reads the real ID and returns it, and later calls return the cached value.
     * The ID is read again only if permission was missing at an earlier read and is granted now.
     */
    public static String getSubscriberIdWithCache() {
        logEvent("hook getSubscriberIdWithCache 被调用");
        reportHook();
        final String TAG = "ASMPrivacy";
        boolean isGranted = false;
        // Below API 23, permissions are granted at install time, so the permission is treated as
        // held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppContextHolder.getContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                isGranted = true;
            } else {
                isGranted = false;
            }
        } else {
            isGranted = true;
        }
        final String KEY = "key_subscriberid";
        CacheEntity entity = cache.get(KEY);
        if (entity == null) {
            entity = new CacheEntity(isGranted);
            cache.put(KEY, entity);
        }
        // Example: a first call without permission stores whatever getRealSubscriberId returned,
        // with permission false. After the user grants the permission, isGranted is true and
        // entity.permission is false, so the ID is read again and permission becomes true. If
        // permission is revoked later, the cached value is still returned.
        if (!entity.invoked || (isGranted && !entity.permission)) {
            entity.permission = isGranted;
            String subscriberId = getRealSubscriberId();
            entity.setValue(subscriberId);
        }
        if (!entity.invoked) {
            entity.invoked = true;
            logTag(TAG, "getSubscriberId returen default SubscriberId");
            return "";
        } else {
            logTag(TAG, "getSubscriberId returen cached SubscriberId");
            return entity.value;
        }
    }

    public static String getSimOperatorName2() {
        logEvent("hook getSimOperatorName 被调用");
        reportHook();
        return "";
    }

    /**
     * The operator name is read only on the first call, and every later call returns the cached
     * value. Permission is not checked here, and the flag passed to the constructor is not read.
     * An empty name from a failed read is also cached, so it is never retried.
     */
    public static String getSimOperatorNameWithCache() {
        logEvent("hook getSimOperatorNameWithCache 被调用");
        reportHook();
        final String KEY = "key_sim_operator_name";
        String result = "";
        CacheEntity entity = cache.get(KEY);
        if (entity == null) {
            entity = new CacheEntity(true);
            cache.put(KEY, entity);
        }
        if (!entity.invoked) {
            String simOperatorName = getRealSimOperatorName();
            entity.setValue(simOperatorName);
        } else {
            logTag("ASMPrivacy", "getSimOperatorName from cache");
        }
        result = entity.value;
        return result;
    }


    public static String getSimOperator2() {
        logEvent("hook getSimOperator 被调用");
        reportHook();
        return "";
    }

    /**
     * Works like getSimOperatorNameWithCache, under its own key.
     */
    public static String getSimOperatorWithCache() {
        logEvent("hook getSimOperatorWithCache 被调用");
        reportHook();
        final String KEY = "key_sim_operator";
        String result = "";
        CacheEntity entity = cache.get(KEY);
        if (entity == null) {
            entity = new CacheEntity(true);
            cache.put(KEY, entity);
        }
        if (!entity.isInvoked()) {
            String simOperator = getRealSimOperator();
            entity.setValue(simOperator);
        } else {
            logTag("ASMPrivacy", "getSimOperator from cache");
        }
        result = entity.value;
        return result;
    }

    /**
     * The flags are ignored, and a new empty mutable list is returned on each call.
     */
    public static List<ApplicationInfo> getInstalledApplications(int flags) {
        logEvent("hook getInstalledApplications 被调用");
        reportHook();
        return new ArrayList<>();
    }

    public static List<PackageInfo> getInstalledPackages(int flags) {
        logEvent("hook getInstalledPackages 被调用");
        reportHook();
        return new ArrayList<>();
    }

    /**
     * Reports CommonInfo's reject-privacy flag. isPrivacyMode below is the same check under
     * another name.
     */
    public static boolean isVirtual() {
        return CommonInfo.getInstance().isRejectPrivacy();
    }

    public static boolean isPrivacyMode() {
        return isVirtual();
    }

    public static String getCachedSubscriberId() {
        return getSubscriberIdWithCache();
    }

    /**
     * Queries TelephonyManager on every call and bypasses the cache map.
     */
    public static String getSubscriberId() {
        return getRealSubscriberId();
    }

    public static String getCachedSimOperator() {
        return getSimOperatorWithCache();
    }

    public static String getSimOperator() {
        return getRealSimOperator();
    }

    /**
     * No cache is involved; the result is getDeviceId's empty string.
     */
    public static String getCachedDeviceId() {
        return getDeviceId();
    }

    /**
     * True when any bit of flag is set in the intent's flags. Example: flag 0x3 with intent flags
     * 0x1 gives true, because one matching bit is enough.
     */
    public static boolean hasFlag(Intent intent, int flag) {
        return ((intent.getFlags() & flag) != 0);
    }

    public static boolean isEnabled() {
        return true;
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        logEvent("hook getRunningAppProcesses 被调用");
        reportHook();
        return new ArrayList<>();
    }

    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        logEvent("hook getRunningTasks 被调用");
        reportHook();
        return new ArrayList<>();
    }


    /**
     * Any exception, such as a SecurityException when READ_PHONE_STATE is not held, is logged and
     * "" is returned. A null that getSubscriberId itself returns is passed on unchanged.
     */
    @SuppressLint("MissingPermission")
    private static String getRealSubscriberId() {
        String subscriberId = "";
        try {
            // [威胁操作]获取用户IMSI;
            TelephonyManager telephonyManager = (TelephonyManager) AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            LogUtil.error("SystemUtils", "getIMSI:" + e.toString());
        }
        logTag("ASMPrivacy", "getSubscriberId returen realSubscriberId");
        return subscriberId;
    }

    private static String getRealSimOperatorName() {
        String result = "";
        try {
            // [威胁操作]获取用户SimOperatorName;
            TelephonyManager telephonyManager = (TelephonyManager) AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // If the read throws, the name becomes "".
            result = telephonyManager.getSimOperatorName();
        } catch (Exception e) {
            //ignore
            result = "";
        }
        logTag("ASMPrivacy", "getRealSimOperatorName returen realSimOperatorName");
        return result;
    }

    private static String getRealSimOperator() {
        String result = "";
        try {
            // [威胁操作]获取用户SimOperator;
            TelephonyManager telephonyManager = (TelephonyManager) AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // If the read throws, the operator becomes "".
            result = telephonyManager.getSimOperator();
        } catch (Exception e) {
            //ignore
            result = "";
        }
        logTag("ASMPrivacy", "getRealSimOperator returen realSimOperator");
        return result;
    }

    // Logging is disabled.
    private static void logEvent(String content) {
    }

    // Logging is disabled.
    private static void logTag(String tag, String content) {
    }

    /**
     * Every caller ignores the result.
     */
    private static String reportHook() {
        return "";
    }

    /**
     * invoked becomes true only through setValue. permission records whether READ_PHONE_STATE was
     * held when the value was read, and only the subscriber ID path reads it.
     */
    public static class CacheEntity implements Serializable {
        public boolean permission;
        private boolean invoked = false;
        private String value = "";


        public CacheEntity(boolean permission) {
            this.permission = permission;
        }


        /**
         * Marking invoked here means a stored empty or null value still counts as read.
         */
        public void setValue(String v) {
            value = v;
            invoked = true;
        }

        public String getValue() {
            return value;
        }

        public boolean isInvoked() {
            return invoked;
        }
    }
}
