/*
 * Holds one outgoing HTTP call for the HttpClient implementations: the target URL, an optional
 * body, the GET flag and extra headers. Callers fill headers through getHeaders, which returns the
 * live map held by the request rather than a copy.
 */
package com.netease.newad.comm.net;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {

    public static final byte[] key = {0, 0, 0, 0, 0, 0, 0, 0};
    private String url;
    private String requestInfo = null;
    private byte[] body;
    /**
     * Defaults to false, so a request is sent as a form-encoded POST unless setUseGet(true) is
     * called.
     */
    private boolean useGet = false;
    private String charset = "utf-8";
    private Map<String, String> headers = new HashMap<String, String>();
    private boolean enabled = false;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getRequestInfo() {
        return requestInfo;
    }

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

    public boolean getUseGet() {
        return useGet;
    }

    public void setUseGet(boolean useGet) {
        this.useGet = useGet;
    }

}
