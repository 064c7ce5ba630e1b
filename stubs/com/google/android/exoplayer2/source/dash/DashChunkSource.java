// Stand-in for ExoPlayer 2.7 (not served): the DASH chunk source type.
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {
    interface Factory {
    }
}
