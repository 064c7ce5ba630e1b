/*
 * Sends an AdRequest over HttpURLConnection with the same result strings as the OkHttp client: the
 * body on 2xx, fixed XML on 3xx, JSON result -4 on other statuses, JSON result -2 on exceptions
 * and null for a blank URL. execute creates the SSP request ID, opens and configures the
 * connection, connects, writes any POST body, then reads the status. It also sends the trace ID
 * and user agent as headers, and disconnects in finally on every path. Fields hold only the latest
 * call's IDs and status.
 */
package com.netease.newad.comm.net.http;

import android.util.Xml;

import com.netease.newad.config.AdConfig;
import com.netease.newad.comm.net.AdRequest;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;
import com.netease.newad.device.RequestHelper;

import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlSerializer;

class UrlConnectionClient implements HttpClient {
    private final static String TAG = "com.netease.newad.comm.net.a.a";
    /**
     * Stays -1 until a status is read; a failing call keeps the previous value.
     */
    private int responseCode = -1;
    private String cookie;
    private String requestInfo;
    private String traceId;
    private String sspReqId;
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

        // A null or blank URL returns null rather than an error JSON.
        if (adRequest.getUrl() == null || adRequest.getUrl().trim().length() == 0) {
            return null;
        }
        // Created before the try so getSspReqId has a value even when the call fails.
        sspReqId = RequestHelper.buildSignedId();
        HttpURLConnection connection = null;
        // Returned when any exception is thrown, such as a malformed URL or a timeout: result -2
        // with empty ads and store.
        String resultStr = "{\"result\":-2 ,\"ads\":[],\"store\":{}}";
        try {
            URL url = new URL(adRequest.getUrl());
            // Both branches store the connection as HttpURLConnection; the HTTPS cast only checks
            // the type returned for https URLs.
            if (CommonUtils.isHttps(adRequest.getUrl())) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            // doOutput is enabled only for POST, and getOutputStream below needs it.
            if (adRequest.getUseGet()) {
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type",
                        "application/json,text/plain");
            } else {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                connection.setDoInput(true);
                connection.setDoOutput(true);
            }

            // The trace ID is derived from the connection's hash code and is sent as X-NR-Trace-Id
            // as well as logged.
            traceId = RequestHelper.buildRequestId(String.valueOf(connection.hashCode()));
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Accept",
                    "application/json,text/plain,text/html");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("X-NR-Trace-Id", traceId);
            connection.setRequestProperty("SSP-REQ-ID", sspReqId);
            connection.
                    setRequestProperty("User-Agent", AdConfig.getUserAgent());
            connection.setAllowUserInteraction(true);
            // Redirects are followed automatically, so the 3xx branch sees only those the
            // connection does not follow, such as a change between http and https.
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            // 45 s to connect and 10 s per read; when either expires an exception is thrown and
            // the -2 result is returned.
            connection.setConnectTimeout(45000);
            connection.setReadTimeout(10000);

            // Caller headers come after the fixed ones and setRequestProperty replaces same-named
            // values, so they can override Content-Type or User-Agent.
            Map<String, String> headers = adRequest.getHeaders();
            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, headers.get(key));
                }
            }
            if (!CommonUtils.isEmptyObject(cookie)) {
                connection.setRequestProperty("Cookie", cookie);
            }
            // Every request property must be set before connect(), because setRequestProperty
            // throws IllegalStateException once connected; the body is written afterwards.
            connection.connect();
            AdLog.info("[AD_HTTP_NORMAL]_#REQUEST#_" + TAG + "-executeHttpRequest方法-url-" + adRequest.getUrl() + "-请求信息-" + requestInfo + "-TraceId-" + getTraceId() + "-SspReqId-" + getSspReqId());
            if (!adRequest.getUseGet()) {
                if (adRequest.getBody() != null) {
                    // A write failure jumps to the catch and gives the -2 result.
                    OutputStream os = connection.getOutputStream();
                    os.write(adRequest.getBody());
                    os.flush();
                    os.close();
                }
            }
            // Blocks until the status line is read, sending the request if it has not gone out
            // yet.
            responseCode = connection.getResponseCode();
            if (responseCode >= HttpURLConnection.HTTP_OK
                    && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                // A failure while reading the 2xx body leaves the -2 result while responseCode
                // holds the 2xx status.
                resultStr = CommonUtils.readStream(connection.getInputStream());
            } else if (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE
                    && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                // redirects are answered with a fixed XML result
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
                // The error body is read from the error stream and only goes to the log.
                String exception = CommonUtils.readStream(connection.getErrorStream());
                resultStr = "{\"result\":-4 ,\"ads\":[],\"store\":{}}";
                AdLog.error("[AD_HTTP_NORMAL]_#RESPONSE#_" + TAG + "-executeHttpRequest方法-url-" + adRequest.getUrl() + "-responseCode-" + responseCode + "-请求信息-" + requestInfo + "-TraceId-" + getTraceId() + "-SspReqId-" + getSspReqId() + "-exception-" + exception);
            } else {
                // Reached for 500 and above and for any code below 200.
                String exception = CommonUtils.readStream(connection.getErrorStream());
                resultStr = "{\"result\":-4 ,\"ads\":[],\"store\":{}}";
                AdLog.error("[AD_HTTP_NORMAL]_#RESPONSE#_" + TAG + "-executeHttpRequest方法-url-" + adRequest.getUrl() + "-responseCode-" + responseCode + "-请求信息-" + requestInfo + "-TraceId-" + getTraceId() + "-SspReqId-" + getSspReqId() + "-exception-" + exception);
            }
        } catch (Exception ex) {
            AdLog.error("[AD_HTTP_NORMAL]_-#请求#" + TAG + "-executeHttpRequest方法-url-" + adRequest.getUrl() + "-请求信息-" + requestInfo + "-TraceId-" + getTraceId() + "-SspReqId-" + getSspReqId() + "-exception-" + ex.getMessage());
        } finally {
            // Runs after both success and exception; connection is still null when URL parsing or
            // openConnection failed.
            if (!CommonUtils.isEmptyObject(connection)) {
                connection.disconnect();
            }
        }

        return resultStr;
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }
}
