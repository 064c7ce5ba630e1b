/*
 * Sends one form-encoded token request to SdkSettings.tokenUrl and reports the outcome to a
 * RequestCallback on the calling thread. request builds the body from the Bundle params and the
 * SIM's IMSI, and signs it with an MD5 of app id, auth type, trace id, timestamp and app key. When
 * TelephonyUtils reports network type 3, it routes the connection through a cellular Network that
 * cellularNetwork waits for. Success, a non-200 status and an exception all end by setting
 * SdkSettings.requestFinished and calling onComplete.
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;

import com.cmic.sso.sdk.SdkSettings;
import com.cmic.sso.sdk.util.Logger;
import com.cmic.sso.sdk.util.SimInfo;
import com.cmic.sso.sdk.util.TelephonyUtils;
import com.cmic.sso.sdk.util.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The gateway token request: posts the app id, trace id, auth type and IMSI to the China Mobile
 * gateway (SdkSettings.tokenUrl), over the mobile network when Wi-Fi is also on, and completes
 * with the gateway's resultCode / desc and its JSON reply. Runs on the calling thread.
 */
public class TokenRequest {
    /**
     * Used for the SIM lookup, the network type check and the ConnectivityManager.
     */
    private final Context context;

    public TokenRequest(Context context) {
        this.context = context;
    }

    /**
     * A missing appid, traceId or appkey in params becomes an empty string. json stays null unless
     * a 200 reply was parsed.
     */
    public void request(String authType, Bundle params, RequestCallback callback) {
        String code;
        String desc;
        JSONObject json = null;
        try {
            String timestamp = TimeUtils.getCurrentTime();
            String appId = params.getString("appid", "");
            String traceId = params.getString("traceId", "");
            // The sign is the MD5 of appId, authType, traceId, timestamp and appkey joined with no
            // separators, and the appkey itself is not sent. The timestamp is added unencoded
            // because it holds only digits.
            String body = "appid=" + enc(appId) + "&traceid=" + enc(traceId) + "&authtype=" + enc(authType)
                    + "&imsi=" + enc(SimInfo.getInstance(context).getImsi()) + "&timestamp=" + timestamp
                    + "&sign=" + md5(appId + authType + traceId + timestamp + params.getString("appkey", ""));
            URL url = new URL(SdkSettings.tokenUrl);
            // The cellular lookup can block for up to 5 s. A null result falls back to
            // url.openConnection on the default route.
            Network cellular = TelephonyUtils.getActiveNetworkType(context) == 3 ? cellularNetwork() : null;
            HttpURLConnection conn = (HttpURLConnection) (cellular != null ? cellular.openConnection(url) : url.openConnection());
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Only status 200 is parsed. A reply without resultCode yields 102102, and one without
            // desc yields an empty description.
            if (conn.getResponseCode() == 200) {
                json = new JSONObject(read(conn.getInputStream()));
                code = json.optString("resultCode", "102102");
                desc = json.optString("desc", "");
            } else {
                code = "102102";
                // The status code is appended to the description so the caller can see which
                // status the gateway returned.
                desc = "网络异常 " + conn.getResponseCode();
            }
            conn.disconnect();
        } catch (Exception e) {
            Logger.error("TokenRequest", "token request failed", e);
            code = "102102";
            desc = "网络异常";
        }
        // Set before the callback runs, so the callback already sees the request as finished.
        SdkSettings.requestFinished = true;
        callback.onComplete(code, desc, params, json);
    }

    /** Asks for the mobile network and waits up to 5 s for it; null if it does not come. */
    private Network cellularNetwork() throws InterruptedException {
        // The one-element array lets the anonymous callback hand the network back. The latch
        // releases the waiting thread on the first onAvailable.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final Network[] found = new Network[1];
        final CountDownLatch latch = new CountDownLatch(1);
        ConnectivityManager.NetworkCallback cb = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                found[0] = network;
                latch.countDown();
            }
        };
        cm.requestNetwork(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), cb);
        // The await result is ignored. On a timeout found[0] is still null, so the caller uses the
        // default route.
        latch.await(5, TimeUnit.SECONDS);
        return found[0];
    }

    /**
     * A null value is sent as an empty field. Values are form-encoded as UTF-8, for example a
     * space becomes "+".
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    /**
     * Gives lowercase hex with two characters per byte, 32 in all. A negative byte such as -1 is
     * formatted as "ff".
     */
    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Collects the whole body in 1 KiB chunks and decodes it once, so a multi-byte UTF-8 character
     * split across two chunks still decodes correctly.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) != -1; ) {
            bos.write(buf, 0, n);
        }
        in.close();
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
