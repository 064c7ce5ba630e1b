// Stand-in for ExoPlayer 2.7 (not served): drops the least recently used files once the cache holds more than maxBytes.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public void onCacheChanged(File[] cachedFiles) {
        long total = 0;
        for (File f : cachedFiles) total += f.length();
        Arrays.sort(cachedFiles, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < cachedFiles.length && total > maxBytes; i++) {
            total -= cachedFiles[i].length();
            cachedFiles[i].delete();
        }
    }
}
