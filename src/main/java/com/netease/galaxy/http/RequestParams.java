/*
 * Mutable description of one request; HttpTaskImpl reads it at execute time, not at construction.
 */
package com.netease.galaxy.http;

import java.util.Map;

public class RequestParams {

    private String url;
    /**
     * When set, this is sent as the body and the headers map is ignored.
     */
    private byte[] body;
    /**
     * When body is null, its entries are sent as form fields rather than as HTTP headers.
     */
    private Map<String, String> headers;
    private boolean get = false;
    private boolean gzip = false;
    /**
     * In milliseconds; zero or less keeps the shared client's 15-second timeouts.
     */
    private int timeout;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isGet() {
        return get;
    }

    public boolean isGzip() {
        return gzip;
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
