/*
 * Formats the current local time as a 17-digit timestamp down to milliseconds.
 */
package com.cmic.sso.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** The current time as yyyyMMddHHmmssSSS. */
    public static String getCurrentTime() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
