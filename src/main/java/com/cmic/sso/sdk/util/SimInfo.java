/*
 * Supplies IMSI and IMEI strings. It looks first in the ConfigManager device info for the selected
 * SIM slot, then falls back to ASMPrivacyUtil or TelephonyManager, using cached values when
 * privacy mode is on. Both getters catch every Throwable and return "" instead of null, so callers
 * can test results with TextUtils.isEmpty.
 */
package com.cmic.sso.sdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmic.sso.sdk.config.ConfigManager;
import com.netease.ASMPrivacyUtil;

/**
 * @account_login：获取IMSI|IMEI
 */

public class SimInfo {
    private static final String TAG = "f";
    private static SimInfo instance;
    private Context context;

    // 初始化
    private SimInfo(Context context) {
        this.context = context;
    }

    /**
     * 获取实例
     *
     * @param context
     * @return
     */
    public static final SimInfo getInstance(Context context) {
        // Not synchronized; the first context passed is kept for all later calls.
        if (instance == null)
            instance = new SimInfo(context);
        return instance;
    }

    /**
     * 获取IMSI，判断是否为移动卡，如果为移动返回IMSI，否则返回""
     *
     * @return
     */
    public String getImsi() {
        try {
            // 获取配置类
            ConfigManager.DeviceInfo deviceInfo = ConfigManager.getInstance().getDeviceInfo(context);
            // 判断配置是否为空，不为空则执行，否则手段方法执行
            String imsi = deviceInfo.getImsi(deviceInfo.getSimSlot());
            // Fallback order: the value configured for the SIM slot, then the subscriber id,
            // cached when privacy mode is on, then a built value.
            if (TextUtils.isEmpty(imsi)) {
                if (ASMPrivacyUtil.isPrivacyMode()) {
                    imsi = ASMPrivacyUtil.getCachedSubscriberId();
                } else {
                    imsi = ASMPrivacyUtil.getSubscriberId();
                }
                // 如果仍获取不到
                if (TextUtils.isEmpty(imsi)) {
                    // Builds a value from the SIM operator string plus the last 10 characters of
                    // generateSerial. If the serial is shorter than 10, substring throws and the
                    // catch returns "". A null operator yields "null…", which fails the check
                    // below.
                    String prefix = ASMPrivacyUtil.isPrivacyMode() ? ASMPrivacyUtil.getCachedSimOperator() : ASMPrivacyUtil.getSimOperator();
                    String serial = CommonUtils.generateSerial();
                    imsi = prefix + serial.substring(serial.length() - 10, serial.length());
                }
            }
            // Only values starting with "460" are kept; anything else, including null, becomes "",
            // which putAuthParams treats as authtype "0".
            if (imsi == null || !imsi.startsWith("460"))
                imsi = "";
            Logger.debug(TAG, "imsi=" + imsi);
            return imsi;
        } catch (Throwable e) {
            Logger.error(TAG, "have exception", e);
        }
        return "";
    }

    /**
     * 获取IMEI
     *
     * @return
     */
    public String getImei() {
        // Unlike getImsi there is no prefix check, so any non-empty value is returned; null
        // becomes "".
        String imei = "";
        TelephonyManager telephonyManager;
        try {
            // 获取配置类
            ConfigManager.DeviceInfo deviceInfo = ConfigManager.getInstance().getDeviceInfo(context);
            // 判断配置是否为空，不为空则执行，否则手段方法执行
            imei = deviceInfo.getImei(deviceInfo.getSimSlot());
            if (TextUtils.isEmpty(imei)) {
                // The TelephonyManager is fetched only when the configured value is empty, and is
                // used only outside privacy mode.
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (ASMPrivacyUtil.isPrivacyMode()) {
                    imei = ASMPrivacyUtil.getCachedDeviceId();
                } else {
                    imei = telephonyManager.getDeviceId();
                }
            }
            Logger.debug("UMC_SDK", "imei is " + imei);
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            Logger.error(TAG, "have exception", e);
        }
        return "";
    }
}
