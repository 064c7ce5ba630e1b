/*
 * Helpers for the quick pass flow: SIM identifiers read through SimInfo, AES encryption of text
 * for the server, debug logging, mobile-number checks and classifying the current connection as a
 * NetworkType. encrypt and getNetworkType catch their failures, log them through log and return a
 * fallback ("" or UNKNOWN), so callers get a value instead of an exception.
 */
package com.netease.nis.quick_pass_libary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import com.cmic.sso.sdk.util.SimInfo;
import com.cmic.sso.sdk.util.TelephonyUtils;
import com.netease.nis.quick_pass_libary.QuickPass;
import com.netease.nis.quick_pass_libary.utils.urs.UrsConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class QuickPassUtils {

    /**
     * netType is the numeric form of each value; UNKNOWN (0) is also the fallback whenever the
     * connection cannot be classified.
     */
    public enum NetworkType {
        UNKNOWN(0), MOBILE_DATA_ONLY(1), MOBILE_WIFI_ONLY(2), MOBILE_DATA_AND_WIFI(3);

        public final int netType;

        NetworkType(int netType) {
            this.netType = netType;
        }
    }

    /** The China IMSI, or "" (privacy rules as in the CMCC SDK). */
    public static String getImsi(Context context) {
        return SimInfo.getInstance(context).getImsi();
    }

    public static String getImei(Context context) {
        // Reads from the same SimInfo instance as getImsi.
        return SimInfo.getInstance(context).getImei();
    }

    /** AES (key: MD5 of UrsConfig.ACCOUNT_KEY) of the text, as Base64; the server reverses it. */
    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The MD5 digest is 16 bytes, so this is AES-128 with a key fixed by ACCOUNT_KEY.
            byte[] key = MessageDigest.getInstance("MD5").digest(UrsConfig.ACCOUNT_KEY.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            // NO_WRAP keeps the Base64 on one line; 11 bytes of text pad to one 16-byte block,
            // which gives 24 characters.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            log("encrypt failed: %s", e);
            return "";
        }
    }

    /** Logs only in QuickPass.debugMode; format as String.format, used as it is without args. */
    public static void log(String fmt, Object... args) {
        if (QuickPass.debugMode) {
            // Skipping String.format when there are no args lets a message containing '%' be
            // logged as it is.
            Log.d("QuickPass", args.length == 0 ? fmt : String.format(fmt, args));
        }
    }

    /** A mainland mobile number: 11 digits starting with 13-19. */
    public static boolean isValidMobile(String mobile) {
        // matches tests the whole string: 19000000000 passes, 12000000000 fails on its second
        // digit, and spaces or a +86 prefix fail.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    public static NetworkType getNetworkType(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = conn.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as UNKNOWN.
            if (net == null || !net.isConnected()) {
                return NetworkType.UNKNOWN;
            }
            // When mobile is the active network, Wi-Fi is not the default route.
            if (net.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NetworkType.MOBILE_DATA_ONLY;
            }
            if (net.getType() == ConnectivityManager.TYPE_WIFI) {
                // With Wi-Fi active, the mobile-data switch decides between MOBILE_DATA_AND_WIFI
                // (3) and MOBILE_WIFI_ONLY (2).
                return TelephonyUtils.isMobileDataEnabled(conn) ? NetworkType.MOBILE_DATA_AND_WIFI : NetworkType.MOBILE_WIFI_ONLY;
            }
        } catch (Exception e) {
            log("getNetworkType: %s", e);
        }
        // Reached for other transports such as Ethernet and after any exception, for example a
        // missing permission.
        return NetworkType.UNKNOWN;
    }
}
