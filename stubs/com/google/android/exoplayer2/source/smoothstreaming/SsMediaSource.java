// Stand-in for ExoPlayer 2.7 (not served): a SmoothStreaming stream; the stand-in reads the manifest (duration, first video quality level size).
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SsMediaSource implements MediaSource {

    public static final class Factory {
        private final DataSource.Factory manifestDataSourceFactory;

        /**
         * chunkSourceFactory is ignored here, while ExoPlayer's source uses it to load the media
         * chunks.
         */
        public Factory(SsChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public SsMediaSource createMediaSource(Uri uri) {
            return new SsMediaSource(uri, manifestDataSourceFactory);
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private SsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Info read() throws IOException {
        String manifest = Info.readText(dataSourceFactory.createDataSource(), uri);
        Matcher root = Pattern.compile("<SmoothStreamingMedia[^>]*>").matcher(manifest);
        if (!root.find()) throw new IOException("Not a SmoothStreaming manifest: " + uri);
        Matcher d = Pattern.compile("\\sDuration=\"(\\d+)\"").matcher(root.group());
        Matcher t = Pattern.compile("\\sTimeScale=\"(\\d+)\"").matcher(root.group());
        long timescale = t.find() ? Long.parseLong(t.group(1)) : 10000000L;
        long durationMs = d.find() ? Long.parseLong(d.group(1)) * 1000 / timescale : C.TIME_UNSET;
        Matcher q = Pattern.compile("<QualityLevel[^>]*\\sMaxWidth=\"(\\d+)\"[^>]*\\sMaxHeight=\"(\\d+)\"").matcher(manifest);
        return new Info(durationMs, q.find() ? new Format(Integer.parseInt(q.group(1)), Integer.parseInt(q.group(2)), 0) : null);
    }
}
