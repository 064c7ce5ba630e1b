package com.netease.newad.data;

import java.io.Closeable;
import java.io.IOException;

public class AdIoUtils {
    /**
     * Closes quietly: null is ignored and an IOException is swallowed.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignore
        }
    }
}
