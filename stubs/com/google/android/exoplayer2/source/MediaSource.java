// Stand-in for ExoPlayer 2.7 (not served): a media source; the player asks it what the media says (duration, video format).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public interface MediaSource {

    /** Reads the source; a source that cannot be read throws. */
    Info read() throws IOException;

    final class Info {
        public final long durationMs;
        public final Format format;

        public Info(long durationMs, Format format) {
            this.durationMs = durationMs;
            this.format = format;
        }

        /** The whole resource as text. */
        public static String readText(DataSource dataSource, Uri uri) throws IOException {
            dataSource.open(new DataSpec(uri));
            try {
                InputStream in = new DataSourceInputStream(dataSource);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer, 0, buffer.length)) != -1; ) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            } finally {
                dataSource.close();
            }
        }
    }
}
