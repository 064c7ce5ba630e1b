/*
 * Stores an AdLocation as its toJson text in a file named by the key inside cache subfolder "1",
 * and deletes by removing that file.
 */
package com.netease.newad.cache;

import android.text.TextUtils;

import com.netease.newad.AdLocation;
import com.netease.newad.data.AdIoUtils;
import com.netease.newad.device.AdLog;

import java.io.File;
import java.io.FileOutputStream;

public class JsonTextStrategy implements CacheStrategy<AdLocation> {

    @Override
    public void write(String key, AdLocation value) {
        if (value == null) {
            return;
        }

        File dataFile = new File(AdCache.getSubDir("1"), key);
        FileOutputStream dos = null;
        try {
            String jsonStr = value.toJson();
            // An empty JSON string returns before the stream opens, so an existing file for the
            // key is left unchanged.
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            // Opening truncates any previous file for the key; getBytes uses the platform default
            // charset.
            dos = new FileOutputStream(dataFile);
            dos.write(jsonStr.getBytes());
            dos.flush();
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + AdCache.TAG + "-JsonTextStrategy.writeCache\u65b9\u6cd5-Exception-", e);
        } finally {
            AdIoUtils.close(dos);
        }
    }

    @Override
    public void delete(String key) {
        // The boolean from delete is ignored, so a missing file is not an error.
        new File(AdCache.getSubDir("1"), key).delete();
    }
}
