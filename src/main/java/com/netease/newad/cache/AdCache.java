/*
 * Persists an AdLocation to disk under a key made by hashing category joined with location. One
 * CacheStrategy, chosen from AdConfig's strategy type on first use, does the writing and deleting,
 * and each strategy keeps its files in its own numbered subfolder of the cache root. The root is
 * the configured custom directory or, when that is empty, the app cache path from AdCacheUtils.
 */
package com.netease.newad.cache;

import android.text.TextUtils;

import com.netease.newad.AdLocation;
import com.netease.newad.config.AdConfig;
import com.netease.newad.device.CommonUtils;

import java.io.File;

public class AdCache {
    static final String TAG = "com.netease.newad.a.a";
    private static CacheStrategy<AdLocation> strategy;


    private static File getRootDir() {
        // The root is resolved on every call, so a change to the custom directory applies to later
        // saves; mkdirs' result is not checked, and a folder that cannot be created shows up later
        // as a write exception that the strategy logs.
        String cacheDirPath = AdConfig.getCustomCacheDir();
        if (CommonUtils.isEmpty(cacheDirPath)) {
            cacheDirPath = AdCacheUtils.getCacheDirPath();
        }
        File root = new File(cacheDirPath);
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }

    static File getSubDir(String key) {
        // The key names a folder inside the root, e.g. <root>/1/.
        String subDirPath = getRootDir().getAbsolutePath() + File.separator + key + File.separator;
        File dir = new File(subDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Synchronized so concurrent first callers share one strategy; the choice is then fixed even
     * if AdConfig's type changes later.
     */
    public synchronized static CacheStrategy<AdLocation> getStrategy() {
        if (strategy == null) {
            strategy = createStrategy();
        }
        return strategy;
    }

    private static CacheStrategy<AdLocation> createStrategy() {
        // "1" selects JSON text and "2" Java serialization; any other value, including null, falls
        // back to JSON text.
        if ("1".equals(AdConfig.getStrategyType())) {
            return new JsonTextStrategy();
        } else if ("2".equals(AdConfig.getStrategyType())) {
            return new ObjSerializeStrategy();
        }
        return new JsonTextStrategy();
    }

    public static void save(String category, String location, AdLocation adLocation) {
        if (adLocation == null) {
            return;
        }
        // The two strings are joined with no separator before hashing, so "news"+"1" and
        // "new"+"s1" give the same key; a null part is joined as the text "null".
        String key = buildKey(category, location);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        getStrategy().write(key, adLocation);
    }

    /**
     * Deletes only from the current strategy's subfolder; a file written under the other strategy
     * stays on disk.
     */
    public static void remove(String category, String location) {
        String key = buildKey(category, location);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        getStrategy().delete(key);
    }

    private static String buildKey(String category, String location) {
        return CommonUtils.md5(category + location);
    }
}
