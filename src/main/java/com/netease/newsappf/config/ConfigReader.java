/*
 * Reads string settings from two asset property files, loaded together on the first lookup. A
 * non-empty value in ntescfg_custom overrides the same key in ntescfg. Missing files and parse
 * errors are ignored, leaving that set empty.
 */
package com.netease.newsappf.config;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigReader {
    private static final Properties defaultProperties = new Properties();
    private static final Properties customProperties = new Properties();

    private static void loadAll(Context context) {
        loadFile(context, defaultProperties, "ntescfg");
        loadFile(context, customProperties, "ntescfg_custom");
    }

    private static void loadFile(Context context, Properties properties, String filePath) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(filePath);
        } catch (IOException e) {
            // ignore
        }
        if (inputStream != null) {
            try {
                properties.load(inputStream);
            } catch (Exception e) {
                // ignore
            }
            try {
                inputStream.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static String getValue(Context context, String key) {
        // One lock on defaultProperties guards both sets during loading and lookup.
        synchronized (defaultProperties) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }

            // An empty default set is the only not-loaded marker, so if ntescfg is missing or
            // empty, both files are reread on every call.
            if (defaultProperties.isEmpty()) {
                loadAll(context);
            }

            String value = customProperties.getProperty(key);
            // An empty custom value does not mask the default: a custom line channel_id= still
            // returns the channel_id from ntescfg.
            if (!TextUtils.isEmpty(value)) {
                return value;
            }

            return defaultProperties.getProperty(key);
        }
    }
}
