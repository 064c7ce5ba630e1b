// Stand-in for the ad service the ad SDK (com.netease.newad) talks to: a small HTTP server on loopback.
// It answers the ad request from an inventory of ads handed to it at start (picked by the request's
// category and locations), the device-ID report and the preload request, and takes tracking hits;
// every request is kept and printed. start() points the SDK at it (system property "newad.api").
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdServer {
    /** The SDK's AES key (com.netease.newad.comm.net.http.HttpClient.key). */
    private static final byte[] KEY = new byte[16];

    /** Every request as "METHOD /path?query[ body]", in arrival order. */
    public final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    /** Bodies of the ad requests. */
    public final List<JSONObject> adRequests = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Decrypted device reports. */
    public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());

    private final HttpServer server;
    private final String base;
    private final JSONArray ads;
    private final JSONObject preload;
    private int stores;

    /**
     * @param inventory {"ads":[ad, ...], "preload":{"images":[..],"videos":[..],"zips":[..]}}; "{server}"
     *                  in it stands for this server's address (e.g. for monitor urls)
     */
    private AdServer(String inventory) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        JSONObject inv = new JSONObject(inventory.replace("{server}", base));
        ads = inv.optJSONArray("ads") != null ? inv.optJSONArray("ads") : new JSONArray();
        preload = inv.optJSONObject("preload") != null ? inv.optJSONObject("preload") : new JSONObject();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server and points the ad SDK's API base at it. */
    public static AdServer start(String inventory) throws Exception {
        AdServer s = new AdServer(inventory);
        System.setProperty("newad.api", s.base + "/api");
        return s;
    }

    public String getBase() {
        return base;
    }

    /** AES/ECB/PKCS5 with the SDK key, Base64 text in, plain text out. */
    public static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), "utf-8");
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply = "";
        int code = 200;
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = read(ex.getRequestBody());
            String line = ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (body.isEmpty() ? "" : " " + body);
            hits.add(line);
            System.out.println("[AdServer] " + line);
            if (path.equals("/api/ad")) {
                reply = answerAd(new JSONObject(body));
            } else if (path.equals("/api/collect")) {
                String uid = URLDecoder.decode(param(query, "uid"), "utf-8");
                reports.add(new JSONObject(decrypt(uid)));
                reply = "{\"result\":0}";
            } else if (path.startsWith("/api/preload")) {
                reply = preload.toString();
            }
        } catch (Exception e) {
            code = 400;
            reply = "{\"error\":\"" + e + "\"}";
        }
        byte[] out = reply.getBytes("utf-8");
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Ads of the requested category, per requested location in order; result 0 when none. */
    private String answerAd(JSONObject req) throws Exception {
        adRequests.add(req);
        JSONObject unit = req.getJSONObject("adunit");
        String category = unit.optString("category");
        JSONArray found = new JSONArray();
        for (String location : unit.optString("location").split(",")) {
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                if (category.equals(ad.optString("category")) && location.equals(ad.optString("location"))) {
                    found.put(ad);
                }
            }
        }
        if (found.length() == 0) {
            return "{\"result\":0}";
        }
        synchronized (this) {
            stores++;
        }
        return new JSONObject().put("result", 1).put("store", "store-" + stores).put("ads", found).toString();
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("utf-8");
    }
}
