// Stand-in for the object-storage server the upload SDK stand-in (com.netease.cloud.nos.android.b.h)
// talks to: a small HTTP server on loopback. POST /<bucket>/<object>?offset=&complete=[&context=] with
// header x-nos-token appends the body to the upload's part (a new context when none is given) and, on
// complete=true, keeps it as <root>/<bucket>/<object>; it answers {"context":..,"offset":..}. A request
// without a token is refused (403). start() points the SDK at it (system property "nos.server");
// main(port, root) runs it on its own.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StorageServer {
    private final HttpServer server;
    private final File root;
    private final String base;

    private StorageServer(int port, File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port keeping objects under root, and points the SDK at it. */
    public static StorageServer start(File root) throws IOException {
        StorageServer s = new StorageServer(0, root);
        System.setProperty("nos.server", s.base);
        return s;
    }

    /** The file a completed upload of bucket/object is kept in. */
    public File objectFile(String bucket, String object) {
        return new File(new File(root, bucket), object);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String token = exchange.getRequestHeaders().getFirst("x-nos-token");
            String path = exchange.getRequestURI().getPath().substring(1);
            int slash = path.indexOf('/');
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            if (token == null || token.isEmpty()) {
                reply(exchange, 403, "{\"error\":\"missing token\"}");
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod()) || slash <= 0 || slash == path.length() - 1
                    || ("/" + path + "/").contains("/../") || !query.containsKey("offset")) {
                reply(exchange, 400, "{\"error\":\"bad request\"}");
                return;
            }
            String context = query.containsKey("context") ? query.get("context") : UUID.randomUUID().toString();
            File part = new File(new File(root, ".parts"), context.replaceAll("[^A-Za-z0-9-]", "_"));
            part.getParentFile().mkdirs();
            long offset = Long.parseLong(query.get("offset"));
            if (offset != (part.exists() ? part.length() : 0)) {
                reply(exchange, 400, "{\"error\":\"offset does not match\",\"offset\":" + part.length() + "}");
                return;
            }
            try (InputStream in = exchange.getRequestBody(); OutputStream out = new FileOutputStream(part, true)) {
                byte[] buffer = new byte[16 * 1024];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
            long size = part.length();
            if ("true".equals(query.get("complete"))) {
                File target = objectFile(path.substring(0, slash), path.substring(slash + 1));
                target.getParentFile().mkdirs();
                Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            reply(exchange, 200, "{\"context\":\"" + context + "\",\"offset\":" + size + "}");
        } catch (RuntimeException e) {
            reply(exchange, 500, "{\"error\":\"" + e + "\"}");
        }
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
