// Stand-in for ExoPlayer 2.7 (not served): the default SmoothStreaming chunk source.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource implements SsChunkSource {
    public static final class Factory implements SsChunkSource.Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
