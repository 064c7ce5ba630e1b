// Stand-in for ExoPlayer 2.7 (not served): content type from a file name.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {
    private Util() {}

    public static int inferContentType(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) return C.TYPE_DASH;
        if (name.endsWith(".m3u8")) return C.TYPE_HLS;
        if (name.matches(".*\\.isml?(/manifest(\\.(m3u8|mpd))?)?")) return C.TYPE_SS;
        return C.TYPE_OTHER;
    }
}
