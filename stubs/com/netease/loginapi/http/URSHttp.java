// Stand-in for the URS sign-in SDK's HTTP client: sync().create().get(url, query) is a plain blocking GET
// (HttpURLConnection); AsyncCommsBuilder names the request and the callback an answer goes to.
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.urs.android.http.HttpResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class URSHttp {
    public static SyncCommsBuilder sync() {
        return new SyncCommsBuilder();
    }

    public static class SyncCommsBuilder {
        public SyncComms create() {
            return new SyncComms();
        }
    }

    public static class SyncComms {
        public HttpResponse get(String url, Map<String, String> params) throws IOException {
            StringBuilder sb = new StringBuilder(url);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            return new HttpResponse(conn);
        }
    }

    public static class AsyncCommsBuilder {
        public final URSAPI api;
        public final URSAPICallback callback;

        public AsyncCommsBuilder(URSAPI api, URSAPICallback callback) {
            this.api = api;
            this.callback = callback;
        }
    }
}
