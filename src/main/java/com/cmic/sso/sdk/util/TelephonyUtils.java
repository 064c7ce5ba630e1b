/*
 * Static helpers that turn the SIM operator and the active connection into small integer codes,
 * and give build brand, model and OS version strings for logging. getNetworkType maps an operator
 * code string to 1, 2 or 3, as its doc comment describes. getActiveNetworkType combines
 * ConnectivityManager's active network with a reflective mobile-data check. Both return 0 on any
 * exception. AuthnHelper uses the active-network code to decide whether a token request may
 * proceed.
 */
package com.cmic.sso.sdk.util;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.cmic.sso.sdk.config.ConfigManager;
import com.netease.ASMPrivacyUtil;

import java.lang.reflect.Method;

/**
 * @account_login：获取网络状态、网络类型
 */

public class TelephonyUtils {
    /**
     * 获取网络类型 不判断当前是否开启数据网络
     *
     * @param context
     * @return 0：无网络；1：移动网络；2：联通网络；3：电信网络
     */
    public static int getNetworkType(Context context) {

        // 如果是飞行模式
        if (Settings.System.getInt(context.getApplicationContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1) {
            // Airplane mode short-circuits to 0 before any operator lookup.
            return 0;
        }
        try {
            // 获取配置类
            ConfigManager.DeviceInfo deviceInfo = ConfigManager.getInstance().getDeviceInfo(context);
            // 判断配置是否为空，不为空则执行，否则手段方法执行
            String operator = deviceInfo.getOperator(deviceInfo.getSimSlot());
            // The configured operator for the SIM slot is tried first, then the SIM operator from
            // ASMPrivacyUtil, cached when privacy mode is on.
            if (TextUtils.isEmpty(operator)) {
                if (ASMPrivacyUtil.isPrivacyMode()) {
                    operator = ASMPrivacyUtil.getCachedSimOperator();
                } else {
                    operator = ASMPrivacyUtil.getSimOperator();
                }
            }

            if (!TextUtils.isEmpty(operator)) {
                // Exact string matches only: "46007" gives 1 and "46011" gives 3, while an
                // unlisted code such as "45400" falls through to 0.
                if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007") || operator.equals("46004")) {
                    // 中国移动
                    Logger.info("TelephonyUtils", "中国移动");
                    return 1;
                } else if ("46001".equals(operator) || operator.equals("46006") || operator.equals("46009")) {
                    // 中国联通
                    Logger.info("TelephonyUtils", "中国联通");
                    return 2;
                } else if ("46003".equals(operator) || operator.equals("46005") || operator.equals("46011")) {
                    // 中国电信
                    Logger.info("TelephonyUtils", "中国电信");
                    return 3;
                }
            }
        } catch (Throwable e) {
            Logger.error("TelephonyUtils", "have exception", e);
        }
        // 0 covers airplane mode, an empty or unlisted operator and exceptions alike, so callers
        // cannot tell these apart.
        return 0;
    }

    /**
     * 获取手机品牌
     *
     * @return
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取数据连接状态 如果是false 就是没开流量，如果是true 就是开了流量
     *
     * @param
     * @return
     */
    public static boolean isMobileDataEnabled(ConnectivityManager conn) {
        // Stays false if the reflective call fails for any reason.
        boolean data = false;
        try {
            // Reads the mobile-data setting through the non-public getMobileDataEnabled method of
            // ConnectivityManager.
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            data = (Boolean) method.invoke(conn);
            Logger.debug("TelephonyUtils", "data is on ---------" + data);
        } catch (Throwable e) {
            Logger.error("TelephonyUtils", "have exception", e);
            Logger.info("TelephonyUtils", "data is on ----反射出错-----");
        }

        return data;

    }

    /**
     * 获取网络类型 判断当前是否开启数据网络
     *
     * @param context
     * @return 0：无网络；1：移动网络；2：无数据网络（即未开启数据网络）；3：数据网络和WiFi网络都处于开启状态
     */
    public static int getActiveNetworkType(Context context) {

        try {
            ConnectivityManager conn = (ConnectivityManager) context.getApplicationContext().getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo net = conn.getActiveNetworkInfo();
            // 判断是否连接
            if (net != null && net.isAvailable()) {
                int type = net.getType();
                // 如果wifi连接
                if (net.getType() == ConnectivityManager.TYPE_WIFI) {// wifi
                    Logger.debug("TelephonyUtils", "WIFI");
                    // 判断 如果是在开启数据网络和wifi网络都开启的状态
                    boolean hasChangeNetworkState = CommonUtils.hasPermission(context, Manifest.permission.CHANGE_NETWORK_STATE);
                    Logger.info("TelephonyUtils", "CHANGE_NETWORK_STATE=" + hasChangeNetworkState);
                    if (hasChangeNetworkState && isMobileDataEnabled(conn)) {
                        Logger.debug("TelephonyUtils", "流量数据 WIFI 同开");
                        return 3;
                    }
                    return 2;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    Logger.debug("TelephonyUtils", "流量");
                    return 1;
                }
            }
        } catch (Throwable e) {
            Logger.error("TelephonyUtils", "have exception", e);
        }

        return 0;
    }

    public static boolean isHuawei() {
        // Compares ignoring case, so a brand of "HUAWEI" also matches.
        return getBrand().equalsIgnoreCase("Huawei");
    }

    /**
     * 获取手机型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        // No separator is added; a release of "8.1.0" gives "android8.1.0".
        return "android" + Build.VERSION.RELEASE;
    }

}
