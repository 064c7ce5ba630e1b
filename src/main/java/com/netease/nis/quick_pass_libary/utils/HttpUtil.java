/*
 * Runs HTTP GETs on a shared cached thread pool and hands the reply text or an error to an
 * HttpCallback from the worker thread. Plain GETs go straight to get; the mobile-network variant
 * first obtains a cellular Network, and the URS variant builds a sorted, signed query before
 * delegating to doGetRequest. get is the single place that opens the connection, sets the timeouts
 * and decodes the body.
 */
package com.netease.nis.quick_pass_libary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP GETs; the reply text (HTTP 200) or the error goes to the HttpCallback on a
 * worker thread. A failed connection or another HTTP status is error -4.
 */
public class HttpUtil {

    /**
     * A cached pool reuses idle threads and starts a new one when none is free, so concurrent
     * requests do not wait behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface HttpCallback {
        void onSuccess(String result);

        void onError(int errorCode, String errorString);
    }

    public static void doGetRequest(String url, HttpCallback callback) {
        get(url, null, callback);
    }

    /**
     * GET over the mobile network even while Wi-Fi is up: on the given network, or (null) on the
     * mobile network the system brings up on request.
     */
    public static void doGetRequestByMobileNet(Context context, final String url, final HttpCallback callback, Network network) {
        // A network supplied by the caller skips the system request below and is used directly.
        if (network != null) {
            get(url, network, callback);
            return;
        }
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks the system for a network with cellular transport and internet access, which can be
        // brought up alongside Wi-Fi and is handed to onAvailable.
        cm.requestNetwork(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network mobile) {
                // Unregistering first stops onAvailable from running for later networks, so each
                // call sends one GET.
                cm.unregisterNetworkCallback(this);
                get(url, mobile, callback);
            }
        });
    }

    /**
     * GET of a URS endpoint: params, appId, a timestamp and a nonce in the query, signed with
     * MD5(sorted query + appKey + accountKey).
     */
    public static void doUrsGetRequest(String url, String appId, String appKey, Map<String, String> params,
                                       HttpCallback callback, String accountKey) {
        // TreeMap keeps keys sorted, so query and signature are built in a fixed order; params
        // must be non-null with non-null keys, and a caller's appId, timestamp or nonce entry is
        // overwritten. For params {b=2, a=1} the query reads
        // a=1&appId=...&b=2&nonce=...&timestamp=....
        Map<String, String> query = new TreeMap<>(params);
        query.put("appId", appId);
        query.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // A UUID without hyphens gives 32 hex characters, new for every request.
        query.put("nonce", UUID.randomUUID().toString().replace("-", ""));
        StringBuilder sb = new StringBuilder();
        try {
            // Values are URL-encoded and a null value becomes empty, so the signature covers the
            // exact text sent; keys are appended unencoded.
            for (Map.Entry<String, String> e : query.entrySet()) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            StringBuilder sign = new StringBuilder();
            // The signature is the lowercase hex MD5 of the encoded query followed directly by
            // appKey and accountKey, with no separators.
            for (byte b : MessageDigest.getInstance("MD5").digest((sb + appKey + accountKey).getBytes(StandardCharsets.UTF_8))) {
                sign.append(String.format("%02x", b));
            }
            // The signature goes after the sorted part and is not itself covered by it.
            sb.append("&signature=").append(sign);
        } catch (Exception e) {
            // Encoding or digest failures report -4 on the caller's thread, unlike the
            // worker-thread results of get.
            callback.onError(-4, e.toString());
            return;
        }
        // Joins with '&' when the URL already carries a query, otherwise with '?'.
        doGetRequest(url + (url.contains("?") ? "&" : "?") + sb, callback);
    }

    private static void get(final String url, final Network network, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    URL u = new URL(url);
                    // With a Network the connection is bound to it; without one it takes the
                    // system's default route.
                    HttpURLConnection conn = (HttpURLConnection) (network != null ? network.openConnection(u) : u.openConnection());
                    // Connect and read may each take up to 10 s before the exception becomes error
                    // -4.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int code = conn.getResponseCode();
                    // Only 200 counts as success; any other status, including other 2xx codes,
                    // becomes -4 with text such as "HTTP 404".
                    if (code != 200) {
                        conn.disconnect();
                        callback.onError(-4, "HTTP " + code);
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    // Reads to end of stream in 1 KB chunks; the body is decoded as UTF-8 whatever
                    // charset the response declares.
                    for (int n; (n = in.read(buf)) != -1; ) {
                        bos.write(buf, 0, n);
                    }
                    in.close();
                    conn.disconnect();
                    result = new String(bos.toByteArray(), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    callback.onError(-4, e.toString());
                    return;
                }
                // Called outside the try so an exception thrown by onSuccess is not also reported
                // through onError.
                callback.onSuccess(result);
            }
        });
    }
}
