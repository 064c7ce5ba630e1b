// Stand-in for the URS sign-in SDK's HTTP response (Apache HttpClient shape) over an HttpURLConnection.
package com.netease.urs.android.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpResponse {
    private final HttpURLConnection conn;

    public HttpResponse(HttpURLConnection conn) {
        this.conn = conn;
    }

    public StatusLine getStatusLine() throws IOException {
        return new StatusLine(conn.getResponseCode());
    }

    public List<Header> getHeaders(String name) {
        List<Header> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
            if (name.equalsIgnoreCase(e.getKey())) {
                for (String value : e.getValue()) {
                    headers.add(new Header(name, value));
                }
            }
        }
        return headers;
    }

    public InputStream getContent() throws IOException {
        return conn.getInputStream();
    }

    public void close() {
        conn.disconnect();
    }
}
