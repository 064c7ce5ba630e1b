/*
 * Sends an AdRequest and returns the response as text; the ID getters and getResponseCode report
 * values set by the latest execute call.
 */
package com.netease.newad.comm.net.http;

import com.netease.newad.comm.net.AdRequest;

public interface HttpClient {

    public final static byte[] key = {0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0};

    String getSspReqId();

    String getTraceId();

    String execute(AdRequest adRequest);

    int getResponseCode();

    void setCookie(String cookie);
    void setRequestInfo(String requestInfo);
}
