/*
 * Checks, under Robolectric, rules the ad SDK depends on. The first test covers how
 * AdRequestTask.parseResponse turns a server reply into a status code. Others check that a
 * ParamRequestTask whose request cannot be built still gives a response, that AdLog rotates its
 * file once it passes a size cap, and that Base64Codec and GzipUtil agree with the JDK encoders.
 * setUp hands the test Application to both AdManager and AdConfig before every test. The log test
 * polls for its files rather than asserting at once, since they may appear after the info calls
 * return.
 */
package com.netease.newad.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.newad.AdManager;
import com.netease.newad.config.AdConfig;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.Base64Codec;
import com.netease.newad.device.GzipUtil;
import com.netease.newad.response.AdSlotResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the ad SDK rests on: reply codes, log rotation, encoders. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkRulesTest {

    @Before
    public void setUp() {
        // Set before every test because Robolectric gives each test a fresh Application, and the
        // static holders would otherwise keep the previous one.
        AdManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        AdConfig.context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a throwaway task with the other constructor arguments empty or null, since only the
     * reply string matters to parseResponse, and keeps just the status.
     */
    private static int status(String reply) {
        return new AdRequestTask("news", "1", "", "", null, null, null).parseResponse(reply).status;
    }

    @Test
    public void replyCodesMapToStatus() {
        // status > 0 reaches Dart as success; the rest as failure
        assertEquals(-3, status("{\"ads\":[]}"));
        // A result of -1 is not passed through: it maps to -3, the same as a reply with no result
        // field.
        assertEquals(-3, status("{\"result\":-1}"));
        // -4 and -2 are kept as given even when ads and store are present, so the result field
        // decides over the payload.
        assertEquals(-4, status("{\"result\":-4 ,\"ads\":[],\"store\":{}}"));
        assertEquals(-2, status("{\"result\":-2 ,\"ads\":[],\"store\":{}}"));
        // Zero passes through unchanged, which by the rule above counts as failure.
        assertEquals(0, status("{\"result\":0}"));
        // Non-JSON input does not throw; it falls back to -3.
        assertEquals(-3, status("<lottery/>"));
        // result 1 with a store but no ads list gives 3, not 1; only the full reply below yields
        // 1.
        assertEquals(3, status("{\"result\":1,\"store\":\"s\"}"));
        // With result 1, a store id and one ad, the reply parses into an AdSlotResponse whose id
        // is the store value and whose first location comes from the ad's location field.
        AdSlotResponse ok = (AdSlotResponse) new AdRequestTask("news", "1", "", "", null, null, null)
                .parseResponse("{\"result\":1,\"store\":\"s9\",\"ads\":[{\"adid\":\"x\",\"category\":\"news\",\"location\":\"1\"}]}");
        assertEquals(1, ok.status);
        assertEquals("s9", ok.getId());
        assertEquals("1", ok.getLocations().get(0).getLocation());
    }

    @Test
    public void requestThatCannotBeBuiltGivesAnErrorResponse() {
        // a GET task without a base URL: building the request throws
        ParamRequestTask task = new ParamRequestTask();
        // Selects the GET path; with no base URL the build throws, and performRequest turns that
        // into status -7 instead of letting it propagate.
        task.useGetUrl = true;
        assertEquals(-7, task.performRequest().status);
    }

    @Test
    public void logFileRotates() throws Exception {
        AdLog.init();
        File dir = new File(AdConfig.getLogDir());
        File old = new File(dir, "ad_log_old.txt");
        File log = new File(dir, "ad_log.txt");
        // Deleted first so the wait loop can only succeed on a rotation made by this test.
        old.delete();
        // The tiny cap lets ten short lines push the file past it.
        AdLog.setMaxFileSize(200);
        for (int i = 0; i < 10; i++) {
            AdLog.info("rotation line " + i);
        }
        // Polls every 20 ms for up to five seconds until both the rotated and the current file
        // exist.
        long end = System.currentTimeMillis() + 5000;
        while (!(old.exists() && log.exists()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The 1 MiB cap is restored before asserting, so a failure does not leave the tiny cap for
        // later tests in the same process.
        AdLog.setMaxFileSize(1024 * 1024);
        assertTrue(old.exists() && log.exists());
    }

    @Test
    public void encodersRoundTrip() throws Exception {
        // The lengths hit each Base64 padding case: 1 and 4 bytes end in two '=', 2 bytes in one,
        // 3 bytes in none, and the last string adds multi-byte UTF-8.
        for (String s : new String[] {"", "a", "ab", "abc", "abcd", "\u5e7f\u544a data"}) {
            byte[] bytes = s.getBytes("utf-8");
            String encoded = Base64Codec.encode(bytes);
            // Output must match java.util.Base64's basic encoder exactly: no line breaks and no
            // URL-safe alphabet.
            assertEquals(Base64.getEncoder().encodeToString(bytes), encoded);
            assertArrayEquals(bytes, Base64Codec.decode(encoded));
        }
        // Empty input gives null rather than an empty gzip stream.
        assertNull(GzipUtil.compress(""));
        byte[] gz = GzipUtil.compress("\u5e7f\u544a gzip text");
        // Read back with the JDK's GZIPInputStream, so compress must produce a standard gzip
        // stream of the UTF-8 bytes.
        byte[] back = new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes();
        assertEquals("\u5e7f\u544a gzip text", new String(back, "utf-8"));
    }
}
