// Stand-in for ExoPlayer 2.7 (not served): downloads a manifest and its segments into the cache.
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.List;

public abstract class SegmentDownloader<M, K> implements Downloader {

    protected static class Segment {
        public final long startTimeUs;
        public final DataSpec dataSpec;

        public Segment(long startTimeUs, DataSpec dataSpec) {
            this.startTimeUs = startTimeUs;
            this.dataSpec = dataSpec;
        }
    }

    private final Uri manifestUri;
    private final DataSource dataSource;
    private M manifest;

    public SegmentDownloader(Uri manifestUri, DownloaderConstructorHelper constructorHelper) {
        this.manifestUri = manifestUri;
        this.dataSource = constructorHelper.buildCacheDataSource();
    }

    public final M getManifest() throws IOException {
        if (manifest == null) manifest = getManifest(dataSource, manifestUri);
        return manifest;
    }

    @Override
    public final void download(ProgressListener listener) throws IOException, InterruptedException {
        // Every representation is always downloaded here; ExoPlayer downloads those chosen with
        // selectRepresentations and takes all only when none are chosen.
        List<Segment> segments = getSegments(dataSource, getManifest(), getAllRepresentationKeys(), false);
        byte[] buffer = new byte[16 * 1024];
        long bytes = 0;
        for (int i = 0; i < segments.size(); i++) {
            if (Thread.interrupted()) throw new InterruptedException();
            dataSource.open(segments.get(i).dataSpec);
            try {
                int n;
                while ((n = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) bytes += Math.max(n, 0);
            } finally {
                dataSource.close();
            }
            if (listener != null) listener.onDownloadProgress(this, (i + 1) * 100f / segments.size(), bytes);
        }
    }

    public abstract K[] getAllRepresentationKeys() throws IOException;

    protected abstract M getManifest(DataSource dataSource, Uri uri) throws IOException;

    protected abstract List<Segment> getSegments(DataSource dataSource, M manifest, K[] keys, boolean allowIncompleteList)
            throws InterruptedException, IOException;
}
