/*
 * Builds the SDK's cache and log directory paths under the application's cache and files
 * directories, creating each folder when it is absent.
 */
package com.netease.newad.cache;

import com.netease.newad.AdManager;
import com.netease.newad.device.AdLog;

import java.io.File;

public class AdCacheUtils {
    public static String getCacheDirPath() {
        String cacheDir = null;
        // Any failure, such as AdManager having no context yet, is logged and null is returned, so
        // callers receive a null path.
        try {
            // The result ends with a separator, e.g. <app cache>/adcache/, so callers can append a
            // name directly.
            cacheDir = AdManager.getInstance().getContext()
                    .getApplicationContext().getCacheDir().getPath()
                    + File.separator + "adcache" + File.separator;
            File root = new File(cacheDir);
            if (!root.exists()) {
                root.mkdirs();
            }
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_AdCacheUtils-getCacheDir\u65b9\u6cd5-Exception-", e);
        }
        return cacheDir;
    }

    public static String getLogDirPath() {
        String logDir = null;
        try {
            // Same shape under the files directory, e.g. <app files>/log/; null on failure.
            logDir = AdManager.getInstance().getContext()
                    .getApplicationContext().getFilesDir().getPath()
                    + File.separator + "log" + File.separator;
            File root = new File(logDir);
            if (!root.exists()) {
                root.mkdirs();
            }
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_AdCacheUtils-getLogCacheDir\u65b9\u6cd5-Exception-", e);
        }
        return logDir;
    }
}
