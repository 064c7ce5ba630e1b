/*
 * Static helper that is true only for a string that is neither null nor empty.
 */
package com.netease.cm.core.utils;

import android.text.TextUtils;

public class StringUtils {
    public static boolean isNotEmpty(String string) {
        return !TextUtils.isEmpty(string);
    }
}
