// Stand-in for the ExoPlayer 2.7 OkHttp extension (not served): sources that read http(s) URIs through an OkHttp Call.Factory.
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSourceFactory implements DataSource.Factory {
    private final Call.Factory callFactory;
    private final String userAgent;

    /**
     * The listener is ignored in this stub; ExoPlayer reports each transfer's start, bytes and end
     * to it.
     */
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private Response response;
            private InputStream in;
            private Uri uri;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                uri = dataSpec.uri;
                Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
                if (userAgent != null) request.header("User-Agent", userAgent);
                if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                    String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                    request.header("Range", "bytes=" + dataSpec.position + "-" + end);
                }
                response = callFactory.newCall(request.build()).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    // A plain IOException here; ExoPlayer throws InvalidResponseCodeException,
                    // which carries the response code and headers.
                    throw new IOException("Response code: " + response.code() + " for " + uri);
                }
                in = response.body().byteStream();
                if (response.code() == 200) in.skipNBytes(dataSpec.position); // Range ignored: the body starts at byte 0
                // This stub returns the body length even after skipping; ExoPlayer returns the
                // requested length, or the bytes left after the skip.
                return response.body().contentLength();
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return in.read(buffer, offset, readLength);
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() {
                if (response != null) response.close();
                response = null;
                in = null;
            }
        };
    }
}
