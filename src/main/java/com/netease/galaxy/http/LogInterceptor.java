/*
 * OkHttp interceptor that logs each request before it is sent. After the chain returns it logs
 * either a response summary or a failure line under a fixed tag, with header and failure text
 * supplied by a pluggable LogFormatter. Response bodies are logged only when body logging is on,
 * the status can carry a body, the type is textual and the size is under the limit. Request bodies
 * under the limit are logged, gunzipped first when their length is unknown. Exceptions from the
 * chain are logged and rethrown unchanged.
 */
package com.netease.galaxy.http;

import android.text.TextUtils;

import com.netease.galaxy.GalaxyLog;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

public final class LogInterceptor implements Interceptor {

    /**
     * Helpers that line up multi-line text under the twelve-space indent used in every log line.
     */
    final static class FormatUtil {

        static String indent(final String content) {
            if (TextUtils.isEmpty(content)) {
                return content;
            }
            // For example, "a\nb" becomes a, a newline, twelve spaces, then b. Null or empty input
            // is returned as it is.
            return content.replace("\n", "\n            ");
        }

        static String format(Object o) {
            return indent(String.valueOf(o));
        }
    }

    /**
     * Supplies the text pieces of each log entry. sdkInfo and the header methods run for every
     * request and response; failure runs only when the chain throws.
     */
    public static interface LogFormatter {

        public String sdkInfo();

        public String failure(Interceptor.Chain chain, Throwable t, long duration);

        public String requestHeaders(Interceptor.Chain chain, Request request);

        public String responseHeaders(Interceptor.Chain chain, Response response);
        
        public String extraInfo(Interceptor.Chain chain, Request request, Response response);
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String tag;
    private final boolean logBody;
    private final LogFormatter formatter;

    /**
     * 10 MiB; bodies at or above this size are not printed.
     */
    private static int maxBodySize = 1024 * 1024 * 10;//max log body size is 10MB

    public LogInterceptor(final String tag, boolean logBody) {
        this(tag, logBody, new DefaultLogFormatter());
    }

    public LogInterceptor(final String tag, boolean logBody, final LogFormatter formatter) {
        this.tag = tag;
        this.formatter = formatter;
        this.logBody = logBody;
        // An empty or null tag, or a null formatter, fails construction.
        if (TextUtils.isEmpty(tag) || formatter == null) {
            throw new IllegalArgumentException(
                    "LogInterceptor IllegalArgumentException!!");
        }
    }

    public static boolean hasBody(Response response) {
        // HEAD requests never yield a body regardless of the response headers.
        if ("HEAD".equals(response.request().method())) {
            return false;
        }

        int responseCode = response.code();
        // Any final status other than 204 and 304 counts as having a body, for example 200 or 404.
        // 1xx, 204 and 304 fall through to the header check.
        if ((responseCode < 100 || responseCode >= 200) && responseCode != 204
                && responseCode != 304) {
            return true;
        }

        // Those codes count only when a Content-Length header is present or the transfer is
        // chunked.
        return HttpHeaders.contentLength(response) != -1
                || "chunked".equalsIgnoreCase(response.header("Transfer-Encoding"));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Null for application interceptors, which is how OkHttpHolder registers this one.
        Connection connection = chain.connection();
        String headerString = traceHeader(request);
        // Logged before proceeding, so the request appears even when the call fails. Logging
        // writes the request body into a scratch buffer, so that body must be writable a second
        // time.
        logRequest(chain, connection, request,headerString);

        long startMillis = System.currentTimeMillis();
        Response response = null;
        Throwable exception = null;
        try {
            response = chain.proceed(request);
            return response;
        } catch (Throwable t) {
            exception = t;
            // Rethrowing keeps the caller's exception, and the finally block still logs it at
            // error level.
            throw t;
        } finally {
            long duration = System.currentTimeMillis() - startMillis;
            if (exception != null) {
                String string = formatter.failure(chain, exception, duration);
                GalaxyLog.error(tag, string);
            } else {
                logResponse(chain, request, headerString, response, duration);
            }
        }
    }

    protected void logResponse(Chain chain, Request request, String headerString, Response response,
                               long duration) throws IOException {
        StringBuilder output = new StringBuilder();
        try {
            // The summary is built in one builder and written once in the finally block, even if
            // building it throws partway.
            ResponseBody responseBody = response.body();

            output.append(response.isSuccessful() ? "<<[Response] " : "<<[Response][Failed] ")
                    .append("httpcode:").append(response.code()).append(" ")
                    .append("duration:").append(duration).append("ms").append(" ")
                    .append("protocol:").append(response.protocol().toString()).append(' ');
            if (!TextUtils.isEmpty(response.message())) {
                output.append("message:").append(response.message()).append(' ');
            }
            output.append("network:").append(formatter.sdkInfo()).append(' ')
                    .append("url:").append(urlOf(request, response));
            output.append("\n").append("            ")
                    .append("X-NR-Trace-Id").append(":").append(traceIdOf(response));

            //print extra info
            String extraInfo = formatter.extraInfo(chain, request, response);
            if (!TextUtils.isEmpty(extraInfo)) {
                output.append("\n").append(extraInfo);
            }

            output.append("\n").append(formatter.responseHeaders(chain, response)).append("\n");

            // Body logging needs the flag, a status that can carry a body, and a non-null body
            // whose content type is textual or absent.
            if (logBody && hasBody(response)) {

                if (isPrintable(responseBody)) {
                    BufferedSource source = responseBody.source();
                    // Requesting Long.MAX_VALUE loads the entire body into the source's buffer, so
                    // even bodies over the limit are held in memory here.
                    source.request(Long.MAX_VALUE);
                    Buffer buffer = source.buffer();


                    Charset charset = UTF8;
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        try {
                            // An unknown charset name throws here. The summary so far is logged,
                            // then cleared so the finally block does not log it twice, and the
                            // body is skipped.
                            charset = contentType.charset(UTF8);
                        } catch (UnsupportedCharsetException e) {
                            GalaxyLog.debug(tag, output.toString());
                            output.setLength(0);
                            GalaxyLog.error(tag,
                                    "Couldn't decode the response body; charset is likely malformed.");
                            return;
                        }
                    }
                    output.append("            ").append("size:")
                            .append(buffer.size()).append("\n");
                    // Under 10 MiB the text is printed, with a body: label only when the body is
                    // non-empty; otherwise only a too-large notice is printed.
                    if (isSmallBody(buffer)) {
                        if (buffer.size() > 0) {
                            output.append("            ").append("body:\n");
                        }
                        // Reading from a clone leaves the original buffer intact, so the caller
                        // still receives the full body from response.body().
                        output.append("            ").append(buffer.clone().readString(charset));
                    } else {
                        output.append("            ").append(" body is too large!! ");
                    }
                }
            }
        } finally {
            if (output.length() > 0) {
                GalaxyLog.debug(tag, output.toString());
            }
        }
    }

    private HttpUrl urlOf(Request request, Response response) {
        if (request != null) {
            // The original request's URL is preferred, because the response's request can differ
            // after redirects or rewrites further down the chain.
            return request.url();
        }
        return response.request().url();
    }

    private void logRequest(Chain chain, Connection connection, Request request,String headerString)
            throws IOException {

        StringBuilder output = new StringBuilder();
        output.append(">>[Request] ")
                .append("method:").append(request.method()).append(" ")
                .append("network:").append(formatter.sdkInfo()).append(' ')
                .append("url:").append(request.url());

        // The formatter decides which headers appear; the default shows only the trace id and
        // User- headers.
        output.append("\n").append(formatter.requestHeaders(chain, request));
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            // Read before the body is written out; HttpTaskImpl's gzip wrapper is a body that
            // reports -1.
            long contentLength = requestBody.contentLength();
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);

            Charset charset = UTF8;
            // Bodies of 10 MiB or more are skipped without any notice, unlike response bodies.
            if (isSmallBody(buffer)) {
                if (contentLength == -1) {
                    // an unknown length means the body was gzipped, so decompress it for the log
                    Source source = null;
                    GzipSource gzipSource = null;
                    BufferedSource zr = null;
                    try {
                        source = Okio.source(buffer.inputStream());
                        gzipSource = new GzipSource(source);
                        zr = Okio.buffer(gzipSource);
                        output.append("            ").append("body:\n").append(zr.readUtf8())
                                .append("\n");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        closeQuietly(source);
                        closeQuietly(gzipSource);
                        closeQuietly(zr);
                    }

                } else {
                    MediaType contentType = requestBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(charset);
                    }
                    output.append("            ").append("body:\n")
                            .append(buffer.readString(charset)).append("\n");
                }
            }
        }

        GalaxyLog.debug(tag, output.toString());
    }

    /**
     * Returns the trace-id header as an indented line, or an empty string when the header is
     * absent; intercept passes the result on to logResponse.
     */
    public String traceHeader(Request request){
        Headers requestHeaders = request.headers();
        if (requestHeaders == null || TextUtils.isEmpty(requestHeaders.get("X-NR-Trace-Id"))) {
            return "";
        }
        return "\n            " + "X-NR-Trace-Id" + ":"
                + requestHeaders.get("X-NR-Trace-Id");
    }

    private boolean isSmallBody(Buffer buffer) {
        if (buffer == null) {
            return true;
        }
        // Null counts as small. Otherwise the size must be strictly under 10 MiB, so exactly
        // 10,485,760 bytes counts as too large.
        return buffer.size() < maxBodySize;
    }

    private boolean isPrintable(ResponseBody responseBody) {
        if (responseBody == null) {
            return false;
        }
        MediaType contentType = responseBody.contentType();
        if (contentType == null) {
            return true;
        }
        String type = contentType.type();
        return "application".equals(type) || "text".equals(type);
    }

    private String traceIdOf(Response response) {
        // Reads the header from the request that produced the response, which later interceptors
        // may have changed; the result is null when the header is absent.
        if (response == null ||response.request() ==null) {
            return "";
        }
        return response.request().header("X-NR-Trace-Id");
    }

    /**
     * Closes without throwing, so each of several streams still gets its close attempt; failures
     * are only printed.
     */
    private void closeQuietly(Closeable closeable){
        if( closeable != null){
            try {
                closeable.close();
            }catch (Exception ignored){
                ignored.printStackTrace();
            }
        }
    }

}
