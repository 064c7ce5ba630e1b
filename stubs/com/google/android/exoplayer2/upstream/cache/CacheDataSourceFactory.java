// Stand-in for ExoPlayer 2.7 (not served): makes CacheDataSource instances over an upstream factory.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

public final class CacheDataSourceFactory implements DataSource.Factory {
    private final Cache cache;
    private final DataSource.Factory upstreamFactory;
    private final int flags;
    private final long maxCacheFileSize;

    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory, int flags, long maxCacheFileSize) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
        this.flags = flags;
        this.maxCacheFileSize = maxCacheFileSize;
    }

    @Override
    public DataSource createDataSource() {
        return new CacheDataSource(cache, upstreamFactory.createDataSource(), flags, maxCacheFileSize);
    }
}
