/*
 * Sends one gzip POST through HttpTaskFactory to a loopback HttpServer. The server records the
 * request headers and the unzipped body, then answers 404 with a repeated header. The test checks
 * the HttpResult, the headers the task adds, and the request and response lines logged under the
 * "ACME GALAXY NET" tag. A second test writes bytes one at a time into Base64OutputStream and
 * compares the output with the JDK's basic and MIME encoders.
 */
package com.netease.galaxy.http;

import static org.junit.Assert.*;

import com.netease.cm.galaxy.GalaxyHelper;
import com.netease.galaxy.codec.Base64OutputStream;
import com.netease.galaxy.GalaxyCore;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

/** Job 14: one request through HttpTaskFactory/HttpTaskImpl with LogInterceptor, and the Base64 encoder. */
@RunWith(RobolectricTestRunner.class)
public class GalaxyHttpTest {

    @Test
    public void gzipPostWithHeaders_errorStatusReturned_andLogged() throws Throwable {
        // init supplies the "UA/1" user agent the request must carry, and logging is switched on
        // so the request and response lines reach ShadowLog.
        GalaxyCore.init(RuntimeEnvironment.getApplication(), false, GalaxyHelper.buildConfig("H1", "c", "", "UA/1"));
        GalaxyCore.setLogEnabled(true);
        // One-element arrays let the handler lambda, which runs on a server thread, hand the
        // headers and body back to the test.
        Headers[] seen = new Headers[1];
        String[] body = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            seen[0] = ex.getRequestHeaders();
            // The handler gunzips the body itself, so the later body assertion also proves that
            // the gzip flag compressed it.
            body[0] = new String(new GZIPInputStream(ex.getRequestBody()).readAllBytes(), "UTF-8");
            ex.getResponseHeaders().add("X-a", "1");
            // Two values are sent for X-a, and the result map is expected to keep only the later
            // one, "2".
            ex.getResponseHeaders().add("X-a", "2");
            byte[] answer = "missing".getBytes();
            ex.sendResponseHeaders(404, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        try {
            RequestParams params = new RequestParams();
            System.setProperty("galaxy.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/up");
            params.setUrl(System.getProperty("galaxy.server"));
            params.setBody("a=1&b=2".getBytes());
            params.setGzip(true);
            params.setTimeout(3000);
            HttpResult result = HttpTaskFactory.create(params).execute();

            assertEquals(404, result.statusCode);
            assertEquals("missing", result.body);
            assertEquals("2", result.headers.get("X-a"));
            assertEquals("a=1&b=2", body[0]);
            assertEquals("UA/1", seen[0].getFirst("User-Agent"));
            // The Host header is expected to read m.analytics.example even though the connection
            // goes to 127.0.0.1.
            assertEquals("m.analytics.example", seen[0].getFirst("Host"));
            assertEquals("gzip", seen[0].getFirst("Content-Encoding"));
            // The pattern is: digits, an underscore, a possibly negative number, an underscore,
            // then lowercase hex.
            assertTrue(seen[0].getFirst("X-NR-Trace-Id").matches("\\d+_-?\\d+_[0-9a-f]+"));
        } finally {
            server.stop(0);
            System.clearProperty("galaxy.server");
        }
        boolean loggedPlainBody = ShadowLog.getLogsForTag("ACME GALAXY NET").stream()
                .anyMatch(l -> l.msg.startsWith(">>[Request] method:POST") && l.msg.contains("body:\na=1&b=2"));
        assertTrue(loggedPlainBody);
        assertTrue(ShadowLog.getLogsForTag("ACME GALAXY NET").stream()
                .anyMatch(l -> l.msg.startsWith("<<[Response][Failed] httpcode:404") && l.msg.contains("missing")));
        // A null RequestParams still gives a task, and its execute returns null instead of
        // throwing.
        assertNull(HttpTaskFactory.create(null).execute());
    }

    @Test
    public void base64StreamMatchesJdkEncoders() throws Exception {
        // Lengths 0 to 119 cover every remainder mod 3, which means no, one or two padding
        // characters. With 76-character lines, n = 57 fills one line exactly, while n = 58 gives
        // 80 characters and one line break.
        for (int n = 0; n < 120; n++) {
            byte[] data = new byte[n];
            for (int i = 0; i < n; i++) {
                // The cast wraps i * 37 + 11 into a byte, so the data spans many byte values,
                // negative ones included.
                data[i] = (byte) (i * 37 + 11);
            }
            assertEquals(Base64.getEncoder().encodeToString(data), encode(data, 0));
            assertEquals(Base64.getMimeEncoder().encodeToString(data), encode(data, 76));
        }
    }

    /**
     * A lineLength of 0 must match the unbroken basic encoder, and 76 must match the MIME
     * encoder's CRLF-separated lines.
     */
    private static String encode(byte[] data, int lineLength) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Base64OutputStream b64 = new Base64OutputStream(out, lineLength);
        for (byte b : data) {
            b64.write(b);
        }
        // close must run before the output is read, because it writes the last partial group and
        // its padding.
        b64.close();
        return out.toString("US-ASCII");
    }
}
