/*
 * Sends one JSON log body to SdkSettings.logUrl per call, each time on a new thread, so the caller
 * never waits on the network. The response body is not read. Only its status is logged, and any
 * failure goes to the SDK Logger.
 */
package com.cmic.sso.sdk.log;

import android.content.Context;

import com.cmic.sso.sdk.SdkSettings;
import com.cmic.sso.sdk.util.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Posts a login log to the gateway's log address (SdkSettings.logUrl) on a background thread.
 * A failed upload is only logged.
 */
public class LogUploader {

    /**
     * Returns immediately. log is serialised only when the thread runs, so changes made to it
     * before then are included in the upload.
     */
    public void upload(Context context, final JSONObject log) {
        new Thread() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(SdkSettings.logUrl).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = conn.getOutputStream();
                    out.write(log.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    // getResponseCode completes the exchange and gives the status. A status other
                    // than 200 is logged like any other.
                    Logger.debug("LogUploader", "log upload " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    // Connect, write and read failures, each bounded by a 5 s timeout, end here
                    // with nothing retried.
                    Logger.error("LogUploader", "log upload failed", e);
                }
            }
        }.start();
    }
}
