// Stand-in for ExoPlayer 2.7 (not served): the cache and upstream a downloader writes through.
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.PriorityTaskManager;

public final class DownloaderConstructorHelper {
    private final Cache cache;
    private final DataSource.Factory upstreamDataSourceFactory;

    /**
     * The cache-read and cache-write factories and the task manager are ignored in this stub;
     * ExoPlayer builds its cache data sources from them.
     */
    public DownloaderConstructorHelper(Cache cache, DataSource.Factory upstreamDataSourceFactory,
                                       DataSource.Factory cacheReadDataSourceFactory, DataSink.Factory cacheWriteDataSinkFactory,
                                       PriorityTaskManager priorityTaskManager) {
        this.cache = cache;
        this.upstreamDataSourceFactory = upstreamDataSourceFactory;
    }

    CacheDataSource buildCacheDataSource() {
        return new CacheDataSource(cache, upstreamDataSourceFactory.createDataSource(), 0, Long.MAX_VALUE);
    }
}
