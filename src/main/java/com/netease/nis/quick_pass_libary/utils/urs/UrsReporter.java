/*
 * Builds the JSON record on the caller's thread and sends it from a fresh thread, so report
 * returns at once and no outcome reaches the caller; results show only in debug logs.
 */
package com.netease.nis.quick_pass_libary.utils.urs;

import com.netease.nis.quick_pass_libary.utils.QuickPassUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Posts one statistics record per getMobileToken outcome to URS (UrsConfig.REPORT), in the background.
 */
public class UrsReporter {

    public static void report(String appId, String mobile, long elapsedMs, boolean success, int netType, int code, String message) {
        final JSONObject record = new JSONObject();
        // put with a null value removes the key, so a null mobile or message is left out; the
        // catch only satisfies the checked JSONException.
        try {
            record.put("appId", appId).put("mobile", mobile).put("time", elapsedMs).put("success", success)
                    .put("netType", netType).put("code", code).put("message", message);
        } catch (Exception ignore) {
        }
        // Starts one new thread per report; nothing limits how many run at once.
        new Thread() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(UrsConfig.REPORT.getUrl()).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // Enabling output makes HttpURLConnection send the request as a POST with the
                    // JSON body.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = conn.getOutputStream();
                    out.write(record.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    // getResponseCode waits for the server's reply, so the request finishes before
                    // disconnect.
                    QuickPassUtils.log("report %s: %s", record, conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    QuickPassUtils.log("report failed: %s", e);
                }
            }
        }.start();
    }
}
