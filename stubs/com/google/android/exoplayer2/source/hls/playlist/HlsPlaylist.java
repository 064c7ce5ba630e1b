// Stand-in for ExoPlayer 2.7 (not served): an HLS playlist and the URI it was loaded from.
package com.google.android.exoplayer2.source.hls.playlist;

public abstract class HlsPlaylist {
    public final String baseUri;

    protected HlsPlaylist(String baseUri) {
        this.baseUri = baseUri;
    }
}
