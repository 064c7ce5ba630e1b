// Stand-in for ExoPlayer 2.7 (not served): makes sources that read file, asset and content URIs and hand other schemes to an HTTP source.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this(context, null, new DefaultHttpDataSourceFactory(userAgent, null,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, false));
    }

    /**
     * The listener is ignored here, while ExoPlayer hands it to each source it creates.
     */
    public DefaultDataSourceFactory(Context context, TransferListener listener, DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultDataSource();
    }

    private final class DefaultDataSource implements DataSource {
        private InputStream in;
        private DataSource remote;
        private Uri uri;
        private long remaining;

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            String scheme = uri.getScheme();
            // A file URI under /android_asset/ is opened as a plain file here, whereas ExoPlayer
            // reads it as an asset.
            if (scheme == null || scheme.equals("file")) {
                in = new FileInputStream(uri.getPath());
            } else if (scheme.equals("asset")) {
                String path = uri.getPath().substring(1);
                in = context.getAssets().open(path.startsWith("android_asset/") ? path.substring(14) : path);
            } else if (scheme.equals("content")) {
                in = context.getContentResolver().openInputStream(uri);
                if (in == null) throw new IOException("Could not open " + uri);
            } else {
                remote = baseDataSourceFactory.createDataSource();
                return remote.open(dataSpec);
            }
            long skipped = 0;
            while (skipped < dataSpec.position) {
                long n = in.skip(dataSpec.position - skipped);
                if (n <= 0) throw new IOException("Position beyond end of " + uri);
                skipped += n;
            }
            remaining = dataSpec.length;
            // With no length asked, this returns LENGTH_UNSET, where ExoPlayer's local sources
            // return the bytes left.
            return dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : C.LENGTH_UNSET;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (remote != null) return remote.read(buffer, offset, readLength);
            if (remaining == 0) return C.RESULT_END_OF_INPUT;
            int n = in.read(buffer, offset, remaining == C.LENGTH_UNSET ? readLength : (int) Math.min(readLength, remaining));
            if (n > 0 && remaining != C.LENGTH_UNSET) remaining -= n;
            return n;
        }

        @Override
        public Uri getUri() {
            return remote != null ? remote.getUri() : uri;
        }

        @Override
        public void close() throws IOException {
            try {
                if (remote != null) remote.close();
                if (in != null) in.close();
            } finally {
                remote = null;
                in = null;
            }
        }
    }
}
