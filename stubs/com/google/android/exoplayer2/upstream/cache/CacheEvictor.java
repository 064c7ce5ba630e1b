// Stand-in for ExoPlayer 2.7 (not served): decides which cached files to drop.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public interface CacheEvictor {
    void onCacheChanged(File[] cachedFiles);
}
