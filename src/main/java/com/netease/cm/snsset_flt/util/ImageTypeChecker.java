package com.netease.cm.snsset_flt.util;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageTypeChecker {
    /**
     * True when the file starts with a GIF header ("GIF87a" or "GIF89a"); false for an empty path,
     * a missing or unreadable file, or any other content.
     */
    public static boolean isGif(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        byte[] header = new byte[6];
        try (InputStream in = new FileInputStream(path)) {
            if (in.read(header) != header.length) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        String text = new String(header, java.nio.charset.StandardCharsets.US_ASCII);
        return "GIF87a".equals(text) || "GIF89a".equals(text);
    }
}
