/*
 * Small helpers used across the ad SDK: null-or-empty checks, an HTTPS prefix test, a hex MD5 of
 * UTF-8 text and reading a whole stream as text. The md5 and readStream results do not depend on
 * each other; md5 swallows its failures and returns "", while readStream passes read errors to the
 * caller.
 */
package com.netease.newad.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Small string, hash and stream helpers of the SDK.
 */
public class CommonUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmptyObject(Object obj) {
        // Only String gets an emptiness check; any other non-null object, and a String such as "
        // ", counts as non-empty.
        return obj == null || (obj instanceof String && ((String) obj).length() == 0);
    }

    public static boolean isHttps(String url) {
        return url != null && url.toLowerCase().startsWith("https://");
    }

    /** Lower-case hex MD5 of the UTF-8 bytes; "" if the digest is unavailable. */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two hex digits, so the 16-byte digest always becomes 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_CommonUtils-md5-Exception-", e);
            return "";
        }
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String readStream(InputStream in) throws IOException {
        // A null stream returns "" without anything to close.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("utf-8");
        } finally {
            // Closes the stream even when a read fails, so the caller must not reuse it.
            in.close();
        }
    }
}
