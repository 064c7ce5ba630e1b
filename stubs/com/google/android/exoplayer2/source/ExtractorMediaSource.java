// Stand-in for ExoPlayer 2.7 (not served): a progressive file; this stand-in reads the MP4 header boxes (duration, video size, rotation).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class ExtractorMediaSource implements MediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * Ignored in this stub; ExoPlayer sniffs and parses the file with the extractors this
         * factory gives.
         */
        public Factory setExtractorsFactory(ExtractorsFactory extractorsFactory) {
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Info read() throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        // Walks the top-level boxes, opening the source at each box, until the movie box is read.
        for (long position = 0; ; ) {
            dataSource.open(new DataSpec(uri, position, C.LENGTH_UNSET, null));
            try {
                DataInputStream in = new DataInputStream(new DataSourceInputStream(dataSource));
                long size;
                int type;
                try {
                    size = in.readInt() & 0xffffffffL;
                    type = in.readInt();
                } catch (EOFException e) {
                    // A plain IOException here; ExoPlayer throws UnrecognizedInputFormatException
                    // when no extractor can read the stream.
                    throw new IOException("None of the available extractors could read the stream: " + uri);
                }
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                }
                if (position == 0 && type != 0x66747970 /* ftyp */) {
                    throw new IOException("None of the available extractors could read the stream: " + uri);
                }
                if (type == 0x6d6f6f76 /* moov */) {
                    byte[] moov = new byte[(int) (size - header)];
                    in.readFully(moov);
                    return parseMoov(ByteBuffer.wrap(moov));
                }
                if (size < header) throw new IOException("None of the available extractors could read the stream: " + uri);
                position += size;
            } finally {
                dataSource.close();
            }
        }
    }

    private static Info parseMoov(ByteBuffer moov) {
        long durationMs = C.TIME_UNSET;
        Format format = null;
        while (moov.remaining() >= 8) {
            int start = moov.position();
            int size = moov.getInt();
            int type = moov.getInt();
            int version = moov.get(start + 8);
            if (type == 0x6d766864 /* mvhd */) {
                int at = start + (version == 1 ? 28 : 20);
                long timescale = moov.getInt(at) & 0xffffffffL;
                long duration = version == 1 ? moov.getLong(at + 4) : moov.getInt(at + 4) & 0xffffffffL;
                durationMs = duration * 1000 / timescale;
            } else if (type == 0x746b6864 /* tkhd */ && format == null) {
                int matrix = start + (version == 1 ? 60 : 48);
                // This stub takes the size from the track header; ExoPlayer takes it from the
                // video sample entry.
                int width = moov.getInt(matrix + 36) >> 16;
                int height = moov.getInt(matrix + 40) >> 16;
                int a = moov.getInt(matrix), b = moov.getInt(matrix + 4);
                int rotation = a == 0 && b == 0x10000 ? 90 : a == 0 && b == -0x10000 ? 270 : a == -0x10000 ? 180 : 0;
                if (width > 0 && height > 0) format = new Format(width, height, rotation);
            }
            // Track boxes hold the track headers; other boxes are skipped.
            moov.position(type == 0x7472616b /* trak */ ? start + 8 : start + Math.max(size, 8));
        }
        return new Info(durationMs, format);
    }
}
