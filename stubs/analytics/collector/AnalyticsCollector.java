// Replacement for the analytics collector server (cannot be had): a small HTTP server on loopback that
// takes the Galaxy SDK's uploads (POST, optionally gzip), prints them and keeps them. Point the SDK at it
// with the system property galaxy.server = url().
package analytics.collector;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class AnalyticsCollector {
    public static final String PATH = "/galaxy/upload";
    private final HttpServer server;
    private final List<String> uploads = new CopyOnWriteArrayList<>();

    /** Starts on 127.0.0.1 at the given port (0 = any free port). */
    public AnalyticsCollector(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            String text = body.toString("UTF-8");
            System.out.println("[collector] " + exchange.getRequestMethod() + " " + PATH + " " + text);
            uploads.add(text);
            byte[] answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** Bodies received so far (gunzipped JSON text), oldest first. */
    public List<String> uploads() {
        return uploads;
    }

    /** Stops after the exchanges in progress have answered (at most one second). */
    public void stop() {
        server.stop(1);
    }
}
