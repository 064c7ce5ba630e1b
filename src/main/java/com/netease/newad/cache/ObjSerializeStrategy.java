/*
 * Writes an AdLocation with Java object serialization to a file named by the key in cache
 * subfolder "2", and deletes by removing that file.
 */
package com.netease.newad.cache;

import com.netease.newad.AdLocation;
import com.netease.newad.data.AdIoUtils;
import com.netease.newad.device.AdLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class ObjSerializeStrategy implements CacheStrategy<AdLocation> {

    @Override
    public void write(String key, AdLocation value) {
        if (value == null) {
            return;
        }
        File dataFile = new File(AdCache.getSubDir("2"), key);
        ObjectOutputStream dos = null;
        try {
            // Opening truncates any older file first, so if writeObject then throws, a partial
            // file can remain after the failure is logged.
            dos = new ObjectOutputStream(new FileOutputStream(dataFile));
            dos.writeObject(value);
            dos.flush();
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + AdCache.TAG + "-ObjSerializeStrategy.writeCache\u65b9\u6cd5-Exception-", e);
        } finally {
            AdIoUtils.close(dos);
        }
    }

    @Override
    public void delete(String key) {
        // The boolean from delete is ignored; removing a key that was never written does nothing.
        new File(AdCache.getSubDir("2"), key).delete();
    }
}
