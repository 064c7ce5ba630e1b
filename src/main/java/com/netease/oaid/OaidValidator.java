/*
 * Maps OAIDs found on a fixed reject list to "" and returns every other value unchanged.
 */
package com.netease.oaid;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

class OaidValidator {

    static final String[] INVALID_OAIDS = {
            "00000000-0000-0000-0000-000000000000",
            "00000000000000000000000000000000"
    };


    public static String filterOaid(String oaid) {
        if (TextUtils.isEmpty(oaid)) {
            // Null or empty input passes through as it is, so callers test the result with
            // TextUtils.isEmpty.
            return oaid;
        }
        // Only exact, case-sensitive matches are rejected.
        if (Arrays.asList(INVALID_OAIDS).contains(oaid)) {
            Log.i("OAID_SERVICE","oaid="+oaid+" 不合法， 用户禁用了广告追踪");
            return "";
        }
        return oaid;//默认oid合法
    }
}
