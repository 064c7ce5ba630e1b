// Stand-in for ExoPlayer 2.7 (not served): reads a resource from the cache, or from upstream while keeping a copy in the cache.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CacheDataSource implements DataSource {
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    private final Cache cache;
    private final DataSource upstream;
    private final int flags;
    private final long maxCacheFileSize;
    private Uri uri;
    private String key;
    private InputStream cached;
    private File partFile;
    private OutputStream part;
    private long written;
    private boolean ended;

    public CacheDataSource(Cache cache, DataSource upstream, int flags, long maxCacheFileSize) {
        this.cache = cache;
        this.upstream = upstream;
        this.flags = flags;
        this.maxCacheFileSize = maxCacheFileSize;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        // Each ranged read gets its own entry under key@position+length, whereas ExoPlayer keys by
        // resource and caches byte spans within it.
        key = (dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString())
                + (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET ? "@" + dataSpec.position + "+" + dataSpec.length : "");
        written = 0;
        ended = false;
        File file = cache.getCachedFile(key);
        if (file != null) {
            cached = new FileInputStream(file);
            return file.length();
        }
        long length = upstream.open(dataSpec);
        try {
            partFile = cache.startFile();
            part = new FileOutputStream(partFile);
        } catch (IOException e) {
            onCacheError(e);
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (cached != null) return cached.read(buffer, offset, readLength);
        int n = upstream.read(buffer, offset, readLength);
        if (n == C.RESULT_END_OF_INPUT) {
            ended = true;
        } else if (part != null && n > 0) {
            try {
                written += n;
                // Past maxCacheFileSize the copy is abandoned, whereas ExoPlayer's sink starts
                // another cache file.
                if (written > maxCacheFileSize) throw new IOException("Larger than the cache file limit");
                part.write(buffer, offset, n);
            } catch (IOException e) {
                onCacheError(e);
            }
        }
        return n;
    }

    @Override
    public Uri getUri() {
        return cached != null ? uri : upstream.getUri();
    }

    @Override
    public void close() throws IOException {
        if (cached != null) {
            cached.close();
            cached = null;
            return;
        }
        try {
            upstream.close();
        } finally {
            if (part != null) {
                try {
                    part.close();
                    // Only a copy read to its end is kept, whereas ExoPlayer keeps whatever span
                    // was written.
                    if (ended) cache.commitFile(partFile, key);
                } catch (IOException e) {
                    onCacheError(e);
                }
                part = null;
            }
            if (partFile != null && partFile.exists()) partFile.delete();
            partFile = null;
        }
    }

    private void onCacheError(IOException e) throws IOException {
        if (part != null) {
            try { part.close(); } catch (IOException ignored) { }
            part = null;
        }
        if ((flags & FLAG_IGNORE_CACHE_ON_ERROR) == 0) throw e;
    }
}
