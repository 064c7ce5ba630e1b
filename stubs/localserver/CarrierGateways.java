// Stand-in for the sign-in services of the phone-number check, on loopback (com.sun.net.httpserver): the URS
// pre-check and report endpoints (QuickPass, setting UrsConfig.host / QuickPass.setUrsHost), the China Mobile
// gateway and log endpoints (CMCC SDK, settings SdkSettings.tokenUrl / logUrl), the China Telecom and China
// Unicom token URLs the pre-check hands out, and /image/<w>x<h>.png (a generated PNG) for the image loader.
// Every answer is made from the request: the operator from the number's prefix or the IMSI, tokens are hashes
// of the input. Each request is printed "[gateways] ...". main(port) runs it on its own.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Unlike the carriers' gateways, which identify the SIM on the mobile network, every answer here
 * is computed from the request alone: the operator comes from the number's first three digits, and
 * tokens and app keys are the first 32 hex digits of a SHA-256 hash. No state is kept between
 * requests.
 */
public class CarrierGateways {
    private final HttpServer server;
    public final String base;

    private CarrierGateways(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the gateways on a free loopback port; the caller points the settings at base. */
    public static CarrierGateways start() throws IOException {
        return new CarrierGateways(0);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        q.putAll(form(body.startsWith("{") ? null : body));
        System.out.println("[gateways] " + ex.getRequestMethod() + " " + path + " " + q + (body.startsWith("{") ? " " + body : ""));
        try {
            if (path.matches("/image/\\d+x\\d+\\.png")) {
                String[] size = path.substring(7, path.length() - 4).split("x");
                reply(ex, 200, "image/png", png(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
                return;
            }
            JSONObject answer = new JSONObject();
            if (path.endsWith("/preCheck")) {
                String mobile = q.getOrDefault("mobile", "");
                // Only the presence of signature is checked; its value is never verified.
                if (q.getOrDefault("appId", "").isEmpty() || !q.containsKey("signature")) {
                    answer.put("result", 401).put("message", "appId or signature missing");
                } else {
                    int ot = operatorOf(mobile);
                    answer.put("result", 201).put("ot", ot);
                    answer.put("url", base + (ot == 1 ? "/ctcc" : "/cucc") + "/getToken?mobile=" + mobile);
                    if (ot == 2) {
                        answer.put("url", base + "/cmcc/getToken").put("appId", "cm" + hash(q.get("appId")).substring(0, 10))
                                .put("appKey", hash("key" + q.get("appId")));
                    }
                }
            } else if (path.equals("/cmcc/getToken")) {
                String imsi = q.getOrDefault("imsi", "");
                if (q.getOrDefault("appid", "").isEmpty()) {
                    answer.put("resultCode", "102203").put("desc", "appid is empty");
                } else if (!imsi.matches("4600[0247]\\d*")) {
                    answer.put("resultCode", "103111").put("desc", "not a China Mobile SIM: " + imsi);
                } else {
                    answer.put("resultCode", "103000").put("desc", "success")
                            .put("token", "CM" + hash(q.get("appid") + imsi + q.get("traceid")));
                }
            } else if (path.equals("/ctcc/getToken")) {
                answer.put("result", q.containsKey("mobile") ? 0 : -1).put("data", "CT" + hash(q.getOrDefault("mobile", "")));
            } else if (path.equals("/cucc/getToken")) {
                answer.put("result", q.containsKey("mobile") ? 0 : -1).put("code", "CU" + hash(q.getOrDefault("mobile", "")));
            } else if (path.endsWith("/report") || path.endsWith("/log/upload")) {
                answer.put("result", 200);
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            reply(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** 2 China Mobile, 1 China Telecom, 3 China Unicom, by the number's first three digits. */
    static int operatorOf(String mobile) {
        String p = mobile.length() >= 3 ? mobile.substring(0, 3) : "";
        if (p.matches("13[4-9]|147|15[0-27-9]|178|18[2-478]|198")) {
            return 2;
        }
        return p.matches("133|149|153|17[37]|18[019]|199") ? 1 : 3;
    }

    private static byte[] png(int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                img.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | 0x80);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String hash(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.substring(0, 32);
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = pair.indexOf('=');
            map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }
}
