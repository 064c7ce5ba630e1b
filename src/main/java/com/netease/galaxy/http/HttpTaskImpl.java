/*
 * Runs one HTTP call described by RequestParams on the shared OkHttp client. It builds a
 * form-typed body and can gzip it. It adds encoding, user-agent, host and trace-id headers, then
 * executes synchronously and returns the status, body text and headers. The trace id is fixed at
 * construction, so the body log written while the body is built and the interceptor logs share it.
 * Request and response details go into one debug log, written whether the call succeeds or throws.
 */
package com.netease.galaxy.http;

import android.text.TextUtils;

import com.netease.galaxy.GalaxyConfig;
import com.netease.galaxy.GalaxyLog;
import com.netease.galaxy.IdUtil;
import com.netease.galaxy.NetworkHelper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

class HttpTaskImpl implements HttpTask {
    private RequestParams params;
    private static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");
    private String traceId = "";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 10 MiB (10,485,760 bytes); request bodies at or above this size are not printed in the debug
     * log.
     */
    private static int maxBodySize = 1024 * 1024 * 10;//max log body size is 10MB

    HttpTaskImpl(RequestParams params) {
        this.params = params;
        // Set in the constructor so logRequestBody, which runs while execute builds the body, can
        // print it. It joins the current time, this object's identity hash and IdUtil output.
        traceId = buildTraceId(String.valueOf(hashCode()));
    }

    private RequestBody buildBody() {
        if (params == null) {
            return null;
        }
        RequestBody b = null;
        // A raw byte body takes precedence. Only when it is null are the map entries sent as
        // URL-encoded form fields, so {a=1} becomes a=1.
        if (params.getBody() != null) {
            b = RequestBody.create(FORM_TYPE, params.getBody());
        } else if (params.getHeaders() != null && params.getHeaders().size() > 0) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> next : params.getHeaders().entrySet()) {
                if (next != null) {
                    builder.add(next.getKey(), next.getValue());
                }
            }
            b = builder.build();
        }

        // The body is logged before compression, so the log shows readable text.
        if (b != null) {
            logRequestBody(b);
            if (params.isGzip()) {
                return gzip(b);
            } else {
                return b;
            }
        } else {
            return null;
        }
    }

    private RequestBody gzip(final RequestBody body) {
        if (body == null) {
            return null;
        }
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Compression happens as the body is written; closing the gzip sink finishes the
                // stream and writes its trailer.
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                gzipSink.close();
            }

            @Override
            public long contentLength() {
                // The compressed size is unknown until the body is written, so -1 is reported;
                // LogInterceptor treats a length of -1 as a gzipped body.
                return -1;
            }
        };
    }

    @Override
    public HttpResult execute() throws Throwable {
        if (params == null) {
            return null;
        }
        Request.Builder builder = new Request.Builder();
        builder.url(params.getUrl())
                .method(params.isGet() ? "GET" : "POST", buildBody());
        if (params.isGzip()) {
            builder.addHeader("Content-Encoding", "gzip");
            // Chunked transfer matches the unknown length reported by the gzip wrapper.
            builder.header("Transfer-Encoding", "chunked");
        }
        if (!TextUtils.isEmpty(GalaxyConfig.userAgent())) {
            builder.header("User-Agent", GalaxyConfig.userAgent());
        }
        if (NetworkHelper.needsHostHeader()) {
            builder.header("Host", "m.analytics.example");
        }
        builder.addHeader("X-NR-Trace-Id", traceId);
        StringBuilder log = new StringBuilder();
        log.append("Response url:").append(params.getUrl()).append("\n");
        try {
            OkHttpClient client;
            if (params.getTimeout() > 0) {
                // A positive timeout in milliseconds derives a client from the shared one, keeping
                // its interceptors and connection pool. Zero or less uses the shared client with
                // its 15-second defaults.
                client = OkHttpHolder.client().newBuilder()
                        .connectTimeout(params.getTimeout(), TimeUnit.MILLISECONDS)
                        .readTimeout(params.getTimeout(), TimeUnit.MILLISECONDS)
                        .writeTimeout(params.getTimeout(), TimeUnit.MILLISECONDS)
                        .build();
            } else {
                client = OkHttpHolder.client();
            }

            Request request = builder.build();
            log.append(" request headers:").append(request.headers()).append("\n");

            Response response = client.newCall(request).execute();
            // string() reads the whole body into memory and closes it.
            String body = response.body().string();

            log.append(" ; StatusCode:").append(response.code()).append("\n");
            log.append(response.headers())
                    .append(body);

            // Copied into a plain map, so a repeated header name keeps only its last value.
            Map<String, String> headers = new HashMap<>();
            if (response != null){
                Headers responseHeaders = response.headers();
                if (responseHeaders != null){
                    int count = responseHeaders.size();
                    for (int i = 0; i < count; i++){
                        headers.put(responseHeaders.name(i), responseHeaders.value(i));
                    }
                }
            }

            return new HttpResult(response.code(), body, headers);
        } catch (Throwable t) {
            log.append("\nException:" + t);
            // The exception is rethrown unchanged after it is added to the log; the finally block
            // still writes the log.
            throw t;
        } finally {
            GalaxyLog.debug("GalaxyVolleyRequest", log.toString());
        }
    }

    private String buildTraceId(String hashCode) {
        return System.currentTimeMillis() + "_" + hashCode + "_"
                + IdUtil.createId(IdUtil.getSeed());
    }

    private void logRequestBody(RequestBody body) {
        if (body == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("----> mTraceId=").append(traceId).append("\n");
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            Charset charset = UTF8;
            MediaType contentType = body.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }
            // The body is written into a scratch buffer, so it must be writable again when the
            // request is sent. Bodies of 10 MiB or more are skipped, which leaves only the
            // trace-id line.
            if (buffer.size() < maxBodySize) {
                sb.append(buffer.readString(charset))
                        .append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            GalaxyLog.debug("GalaxyVolleyRequest", sb.toString());
        }
    }
}
