/*
 * Sends an AdRequest through OkHttp and turns the outcome into a string for the ad parser. execute
 * first creates a signed SSP request ID and a trace ID, then sets headers in order (fixed ones,
 * the request's own, then the cookie), attaches a form-encoded body for POSTs and maps the status
 * code to a result. Response code and IDs are kept in fields, so the getters reflect only the most
 * recent execute on this instance.
 */
package com.netease.newad.comm.net.http;

import android.util.Xml;

import com.netease.newad.comm.net.AdRequest;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;
import com.netease.newad.device.RequestHelper;

import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xmlpull.v1.XmlSerializer;

class OkHttpClientImpl implements HttpClient {
    private final static String TAG = UrlConnectionClient.class.getName();
    /**
     * Stays -1 until a response arrives; a call that fails before a status is read leaves the
     * previous value.
     */
    private int responseCode = -1;
    /**
     * May be null, in which case buildClient creates a client with its own timeouts.
     */
    private OkHttpClient httpClient;
    private String cookie;
    private String requestInfo;
    private String traceId;
    private String sspReqId;

    OkHttpClientImpl(OkHttpClient client) {
        httpClient = client;
    }
    @Override
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
    @Override
    public void setRequestInfo(String requestInfo) {
        this.requestInfo = requestInfo;
    }
    @Override
    public String getTraceId() {
        return traceId;
    }
    @Override
    public String getSspReqId() {
        return sspReqId;
    }
    @Override
    public String execute(AdRequest adRequest) {
        // A null or blank URL returns null instead of an error JSON, so callers must check for
        // null separately from the result codes.
        if (adRequest.getUrl() == null || adRequest.getUrl().trim().length() == 0) {
            return null;
        }
        // Created before the try so getSspReqId has a value even when the call fails.
        sspReqId = RequestHelper.buildSignedId();
        // Returned when any exception is thrown, for example a timeout: result -2 with empty ads
        // and store.
        String resultStr = "{\"result\":-2 ,\"ads\":[],\"store\":{}}";

        try {
            Request.Builder requestBuilder = new Request.Builder().url(adRequest.getUrl());

            // GET and POST differ here only in Content-Type; a builder without post() sends GET.
            if (adRequest.getUseGet()) {
                requestBuilder.header("Content-Type", "application/json,text/plain");
            } else {
                requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");

            }
            // The trace ID is derived from the AdRequest's hash code and is used in the log lines
            // below.
            traceId = RequestHelper.buildRequestId(String.valueOf(adRequest.hashCode()));
            requestBuilder.header("Charset", "UTF-8");
            requestBuilder.header("Accept","application/json,text/plain,text/html");
            requestBuilder.header("Cache-Control", "no-cache");
            requestBuilder.header("SSP-REQ-ID", sspReqId);

            Map<String, String> headers = adRequest.getHeaders();
            if (headers != null && headers.size() > 0) {
                // Caller headers come after the fixed ones and header() replaces an earlier value
                // of the same name, so they can override Content-Type or Accept; null values are
                // skipped.
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    if (value == null) {
                        continue;
                    }
                    requestBuilder.header(key, value);
                }
            }

            // The cookie given to setCookie replaces any Cookie header from the request map.
            if (!CommonUtils.isEmptyObject(cookie)) {
                requestBuilder.header("Cookie", cookie);
            }
            AdLog.info("[AD_HTTP_NORMAL]_#REQUEST#_" + TAG + "-executeHttpRequest方法-url-" + adRequest.getUrl() + "-请求信息-" + requestInfo + "-TraceId-" + getTraceId() + "-SspReqId-" + getSspReqId());
            // A POST whose body is null never calls post(), so it goes out as a GET.
            if (!adRequest.getUseGet()) {
                if (adRequest.getBody() != null) {
                    requestBuilder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded")
                            , adRequest.getBody()));
                }
            }


            // Each call builds a separate OkHttpClient; the call blocks the current thread until a
            // response or an exception.
            Response response = buildClient().newCall(requestBuilder.build()).execute();
            responseCode = response.code();
            // Status mapping: 200–299 returns the body as is; 300–399 returns fixed XML; 400–499
            // and every other code (e.g. 500 or 199) return JSON result -4 and log the error body.
            if (responseCode >= HttpURLConnection.HTTP_OK
                    && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                resultStr = response.body().string();
            } else if (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE
                    && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                // redirects are answered with a fixed XML result; the unread body is closed
                response.close();
                // Produces an XML document declared standalone whose lottery element holds a
                // result element with text 1.
                XmlSerializer serializer = Xml.newSerializer();
                StringWriter writer = new StringWriter();
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", true);
                serializer.startTag("", "lottery");
                serializer.startTag("", "result");
                serializer.text("1");
                serializer.endTag("", "result");
                serializer.endTag("", "lottery");
                serializer.endDocument();
                resultStr = writer.toString();
            } else if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST
                    && responseCode < HttpURLConnection.HTTP_INTERNAL_ERROR) {
                // Reading the body consumes and closes it; its text only goes to the log.
                String exception = response.body().string();
                resultStr = "{\"result\":-4 ,\"ads\":[],\"store\":{}}";
                AdLog.error("[AD_HTTP_NORMAL]_#RESPONSE#_" + TAG + "-executeHttpRequest方法-url-" + adRequest.getUrl() + "-responseCode-" + responseCode + "-请求信息-" + requestInfo + "-TraceId-" + getTraceId() + "-SspReqId-" + getSspReqId() + "-exception-" + exception);
            } else {
                // Reached for 500 and above and for any code below 200.
                String exception = response.body().string();
                resultStr = "{\"result\":-4 ,\"ads\":[],\"store\":{}}";
                AdLog.error("[AD_HTTP_NORMAL]_#RESPONSE#_" + TAG + "-executeHttpRequest方法-url-" + adRequest.getUrl() + "-responseCode-" + responseCode + "-请求信息-" + requestInfo + "-TraceId-" + getTraceId() + "-SspReqId-" + getSspReqId() + "-exception-" + exception);
            }
        } catch (Exception ex) {

            // A failure while reading a 2xx body also lands here, so the result stays -2 while
            // responseCode already holds the 2xx status.
            AdLog.error("[AD_HTTP_NORMAL]_-#请求#" + TAG + "-executeHttpRequest方法-url-" + adRequest.getUrl() + "-请求信息-" + requestInfo + "-TraceId-" + getTraceId() + "-SspReqId-" + getSspReqId() + "-exception-" + ex.getMessage());
        }

        return resultStr;

    }
    /**
     * An injected client is copied through newBuilder, sharing its pool and settings; otherwise a
     * new client with a 45 s connect and 10 s read timeout is built on every call.
     */
    private OkHttpClient buildClient() {
        if (httpClient != null) {
            return httpClient.newBuilder().build();
        } else {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(45000L, TimeUnit.MILLISECONDS);
            builder.readTimeout(10000L, TimeUnit.MILLISECONDS);
            return builder.build();
        }
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }
}
