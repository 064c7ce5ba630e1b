// Stand-in for ExoPlayer 2.7 (not served): a DASH stream; the stand-in reads the manifest (presentation duration, first representation size).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DashMediaSource implements MediaSource {

    public static final class Factory {
        private final DataSource.Factory manifestDataSourceFactory;

        /**
         * The chunk source factory is ignored in this stub; ExoPlayer uses it to build the sources
         * that load each representation's segments.
         */
        public Factory(DashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri, manifestDataSourceFactory);
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private DashMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Info read() throws IOException {
        String mpd = Info.readText(dataSourceFactory.createDataSource(), uri);
        // A plain IOException here; ExoPlayer's manifest parser fails with a ParserException.
        if (!mpd.contains("<MPD")) throw new IOException("Not a DASH manifest: " + uri);
        long durationMs = C.TIME_UNSET;
        Matcher d = Pattern.compile("mediaPresentationDuration=\"PT(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?\"").matcher(mpd);
        if (d.find()) {
            double s = 0;
            for (int i = 1; i <= 3; i++) s = s * 60 + (d.group(i) == null ? 0 : Double.parseDouble(d.group(i)));
            durationMs = (long) (s * 1000);
        }
        Matcher w = Pattern.compile("<Representation[^>]*\\swidth=\"(\\d+)\"[^>]*\\sheight=\"(\\d+)\"").matcher(mpd);
        return new Info(durationMs, w.find() ? new Format(Integer.parseInt(w.group(1)), Integer.parseInt(w.group(2)), 0) : null);
    }
}
