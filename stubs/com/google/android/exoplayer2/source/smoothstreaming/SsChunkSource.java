// Stand-in for ExoPlayer 2.7 (not served): the SmoothStreaming chunk source type.
package com.google.android.exoplayer2.source.smoothstreaming;

public interface SsChunkSource {
    interface Factory {
    }
}
