/*
 * Static helpers for random ids and for checking whether a permission is granted.
 */
package com.cmic.sso.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.SecureRandom;
import java.util.UUID;

public class CommonUtils {

    /** A new 32-character hex id for one login attempt. */
    public static String generateTraceId() {
        // The UUID text has 36 characters including four hyphens, and removing them leaves 32 hex
        // characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A random 20-digit serial. */
    public static String generateSerial() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        // Each of the 20 digits is drawn on its own from 0 to 9, so leading zeros are possible.
        for (int i = 0; i < 20; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public static boolean hasPermission(Context context, String permission) {
        // Also returns true when the IPC caller, not only this app, holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
