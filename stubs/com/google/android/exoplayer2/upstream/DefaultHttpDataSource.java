// Stand-in for ExoPlayer 2.7 (not served): reads http(s) URIs with HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpDataSource implements DataSource {
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8 * 1000;
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8 * 1000;

    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;
    private HttpURLConnection connection;
    private InputStream in;
    private Uri uri;

    /**
     * Takes no content-type predicate, so a response is never refused for its type.
     */
    DefaultHttpDataSource(String userAgent, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        URL url = new URL(dataSpec.uri.toString());
        // Cross-protocol redirects are followed by hand; HttpURLConnection follows only same-protocol ones.
        for (int redirects = 0; ; redirects++) {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(connectTimeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);
            connection.setInstanceFollowRedirects(!allowCrossProtocolRedirects);
            if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // Codes 304 to 306 are also followed when a Location is sent, where ExoPlayer follows
            // only 300 to 303, 307 and 308. Past 20 redirects this ends in the response-code error
            // rather than ExoPlayer's too-many-redirects error.
            if (allowCrossProtocolRedirects && code >= 300 && code <= 308 && location != null && redirects < 20) {
                connection.disconnect();
                url = new URL(url, location);
                continue;
            }
            if (code < 200 || code > 299) {
                connection.disconnect();
                throw new IOException("Response code: " + code + " for " + url);
            }
            uri = Uri.parse(url.toString());
            in = connection.getInputStream();
            if (code == 200) in.skipNBytes(dataSpec.position); // Range ignored: the body starts at byte 0
            return connection.getContentLengthLong();
        }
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
    public void close() throws IOException {
        try {
            if (in != null) in.close();
        } finally {
            in = null;
            if (connection != null) connection.disconnect();
            connection = null;
        }
    }
}
