/*
 * Resolves the channel id from the bundled config and falls back to the literal example when the
 * key is missing or empty.
 */
package com.netease.newsappf.config;

import android.content.Context;
import android.text.TextUtils;

public class ChannelUtils {

    public static String getChannelId(Context context) {
        String channelId = readConfig(context, "channel_id");
        if (TextUtils.isEmpty(channelId)) {
            channelId = "example";
        }
        return channelId;
    }

    private static String readConfig(Context context, String key) {
        return ConfigReader.getValue(context, key);
    }
}
