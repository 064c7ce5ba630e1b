// Stand-in for ExoPlayer 2.7 (not served): resolves a reference against a base URI.
package com.google.android.exoplayer2.util;

import android.net.Uri;

import java.net.URI;

public final class UriUtil {
    private UriUtil() {}

    public static Uri resolveToUri(String baseUri, String referenceUri) {
        if (baseUri == null) return Uri.parse(referenceUri);
        return Uri.parse(URI.create(baseUri).resolve(referenceUri).toString());
    }
}
