/*
 * Drives the ad plug-in of a fully set-up MainActivity as if from Dart. Calls enter through the
 * engine's DartExecutor, and a BinaryMessenger installed as the Dart side records every call the
 * app makes back on the "ntesad" channel. A local AdServer is started with INVENTORY and records
 * what it receives, so each test checks both the replies Dart sees and the requests the server
 * got. setUp installs the messenger before building the activity, then sends init. Results that
 * arrive later are waited for with await, which idles the main looper between polls.
 */
package com.netease.cm.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.netease.newad.AdManager;
import com.netease.newad.config.AdConfig;
import com.netease.newad.device.CommonUtils;
import com.netease.newsappf.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** The ad plug-in's methods through the app's "ntesad" channel, answered by the loopback ad server. */
@RunWith(RobolectricTestRunner.class)
public class NtesAdChannelTest {
    /**
     * String.format fills the first %s with the location and the second with the ad id, and %2$s
     * reuses that id in both monitor URLs, so the show and click tracking paths end with the ad's
     * id. The single quotes become double quotes through the replace in INVENTORY.
     */
    static final String AD = "{'category':'news','location':'%s','position':1,'norm_style':0,'from':5,"
            + "'adid':'%s','expire':4102444800000,'monitor':[{'type':'neteasy','action':0,'url':'{server}/track/show/%2$s'},"
            + "{'type':'neteasy','action':1,'url':'{server}/track/click/%2$s'}]}";
    /**
     * Holds four ads: a1 at location 1, a2 and a2b both at location 2, and old at location 3 with
     * no monitor list or expire. It also holds one preload list each of images, videos and zips,
     * each with one dated resource. For the locations 1,2,1,3 only a1 and a2 are expected back.
     */
    static final String INVENTORY = ("{'ads':[" + String.format(AD, "1", "a1") + "," + String.format(AD, "2", "a2") + ","
            + String.format(AD, "2", "a2b") + ",{'category':'news','location':'3','adid':'old','from':5}],"
            + "'preload':{'images':[{'date':'d1','resources':['i.jpg']}],'videos':[{'date':'d2','resources':['v.mp4']}],"
            + "'zips':[{'date':'d3','resources':['z.zip']}]}}").replace('\'', '"');

    /**
     * Static and created only while null, so a single server is kept for every test in the class;
     * tests that count hits therefore take a baseline count first where earlier hits could matter.
     */
    static AdServer server;
    private FlutterEngine engine;
    /**
     * Holds every ntesad call the app sends, decoded and in arrival order; awaitAdInfo removes
     * each onGetAdInfo it consumes, so a later wait cannot see it again.
     */
    private final List<MethodCall> toDart = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = AdServer.start(INVENTORY);
        }
        // Set before the activity is built. Messages on other channels are dropped, and the reply
        // callback is never invoked.
        DartExecutor.setDartSide(new BinaryMessenger() {
            public void send(String channel, java.nio.ByteBuffer message) {
                send(channel, message, null);
            }

            public void send(String channel, java.nio.ByteBuffer message, BinaryReply reply) {
                if ("ntesad".equals(channel)) {
                    toDart.add(StandardMethodCodec.INSTANCE.decodeMethodCall(message));
                }
            }

            public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            }
        });
        // MainActivity registers every plug-in, NtesAdPlugin among them
        engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
        Map<String, Object> init = new HashMap<>();
        init.put("appId", "app1");
        init.put("isTest", false);
        init.put("account", "");
        init.put("appVersion", "1.0.0");
        init.put("channelId", "ch");
        init.put("userAgent", "UA");
        call("init", init);
    }

    @After
    public void tearDown() {
        // Cleared after each test so that the next setUp installs a new messenger bound to that
        // test's own toDart list.
        DartExecutor.setDartSide(null);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Dart -> app; every known method answers null at once. */
    private Object call(String method, Object args) {
        // Starts as "no reply" so a handler that does not answer synchronously shows up in
        // assertions. A null reply buffer is turned into "notImplemented"; any other reply is
        // decoded as an envelope, which returns the success value or throws for an error envelope.
        Object[] result = {"no reply"};
        engine.getDartExecutor().handleMessageFromDart("ntesad",
                StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, args)),
                reply -> result[0] = reply == null ? "notImplemented" : StandardMethodCodec.INSTANCE.decodeEnvelope(reply));
        return result[0];
    }

    /**
     * Polls until the callable returns something other than null or FALSE, and fails after about
     * ten seconds. Each round idles the main looper so posted work runs, then sleeps 20 ms so
     * background threads can progress.
     */
    static <T> T await(Callable<T> until) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        T value;
        while ((value = until.call()) == null || Boolean.FALSE.equals(value)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return value;
    }

    private Map<String, Object> awaitAdInfo() throws Exception {
        return await(() -> {
            for (MethodCall c : toDart) {
                if (c.method.equals("onGetAdInfo")) {
                    // Removing from toDart while iterating over it does not disturb the loop,
                    // because the lambda returns immediately, before the iterator is advanced
                    // again.
                    toDart.remove(c);
                    return (Map<String, Object>) c.arguments;
                }
            }
            return null;
        });
    }

    /**
     * Checks that the call itself answers null, then waits for the separate onGetAdInfo callback.
     * doCache is passed on exactly as given, null included.
     */
    private Map<String, Object> requestAds(String id, String location, Object doCache) throws Exception {
        assertNull(call("requestAdInfo", map("requestId", id, "category", "news", "location", location, "doCache", doCache,
                "extParams", "{\"k\":\"v\"}")));
        return awaitAdInfo();
    }

    private long hits(String prefix) {
        return server.hits.stream().filter(h -> h.startsWith(prefix)).count();
    }

    @Test
    public void initSendsDeviceReportOnce() throws Exception {
        // A second init with a different appId and isTest true still answers null. The report
        // checked below must carry app1 and ch from setUp, and exactly one collect hit must have
        // been made.
        assertEquals(null, call("init", map("appId", "other", "isTest", true)));
        await(() -> !server.reports.isEmpty());
        JSONObject report = server.reports.get(0);
        assertEquals("app1", report.getString("app"));
        assertEquals("ch", report.getString("appChannel"));
        assertEquals("adsdk", report.getString("datype"));
        await(() -> !AdConfig.get(null, "ad_prev_collect_time").isEmpty());
        assertEquals(1, hits("GET /api/collect"));
        assertEquals("notImplemented", call("nope", null));
    }

    @Test
    public void requestAdInfoUsesStoreAccountAndCache() throws Exception {
        Map<String, Object> res = requestAds("r1", "1,2,1,3", true);
        assertEquals(true, res.get("success"));
        assertEquals("1,2,1,3", res.get("location"));
        List<String> data = (List<String>) res.get("data");
        assertEquals(2, data.size());
        assertEquals("a1", new JSONObject(data.get(0)).getString("adid"));
        assertEquals("a2", new JSONObject(data.get(1)).getString("adid"));
        JSONObject first = server.adRequests.get(server.adRequests.size() - 1);
        // The duplicate location 1 is dropped in the adunit sent to the server, while the reply
        // above echoes the location string exactly as requested.
        assertEquals("1,2,3", first.getJSONObject("adunit").getString("location"));
        assertEquals("app1", first.getJSONObject("adunit").getString("app"));
        assertEquals("v", first.getJSONObject("ext_param").getString("k"));
        String store = AdConfig.getStore();
        assertTrue(store.startsWith("store-"));
        // the reply is cached per location under <cacheDir>/adcache/1/
        Context ctx = AdManager.getInstance().getContext();
        // The cache file name is the md5 of category followed by location, here "news1".
        File cached = new File(ctx.getCacheDir(), "adcache/1/" + CommonUtils.md5("news1"));
        await(cached::exists);
        assertTrue(new JSONObject(new String(java.nio.file.Files.readAllBytes(cached.toPath())))
                .getJSONObject("adItem").getString("adid").equals("a1"));
        // Removing the cache for locations 1,2 must delete the location-1 file; the deletion is
        // awaited rather than checked at once.
        AdManager.getInstance().removeAdCache("news", "1,2");
        await(() -> !cached.exists());

        assertNull(call("setAccount", "user@example.com"));
        assertEquals(true, requestAds("r2", "2", null).get("success"));
        JSONObject second = server.adRequests.get(server.adRequests.size() - 1);
        assertEquals(store, second.getString("store"));
        // The account reaches the server encrypted and URL-encoded in urs; AdServer.decrypt and
        // then URLDecoder undo both steps.
        assertEquals("user@example.com", URLDecoder.decode(AdServer.decrypt(second.getString("urs")), "utf-8"));
        // No ad in INVENTORY has location 9, so this reply reports failure.
        assertEquals(false, requestAds("r3", "9", null).get("success"));
        // no server answering: a failure, and the store is kept for the next request
        String api = System.getProperty("newad.api");
        // Points the API at port 1 on loopback so the request cannot connect; the finally block
        // puts the previous address back.
        System.setProperty("newad.api", "http://127.0.0.1:1/api");
        try {
            assertEquals(false, requestAds("r6", "1", null).get("success"));
        } finally {
            System.setProperty("newad.api", api);
        }
        assertTrue(AdConfig.getStore().startsWith("store-"));
    }

    @Test
    public void preloadListsKeepTheirNames() throws Exception {
        // The preload data arrives as one JSON string whose images, videos and zips arrays keep
        // the server's field names and values.
        assertNull(call("requestPreloadInfo", null));
        String json = await(() -> {
            for (MethodCall c : toDart) {
                if (c.method.equals("onGetPreloadInfo")) {
                    return (String) c.arguments;
                }
            }
            return null;
        });
        JSONObject lists = new JSONObject(json);
        assertEquals("d1", lists.getJSONArray("images").getJSONObject(0).getString("date"));
        assertEquals("v.mp4", lists.getJSONArray("videos").getJSONObject(0).getJSONArray("resources").getString(0));
        assertEquals("z.zip", lists.getJSONArray("zips").getJSONObject(0).getJSONArray("resources").getString(0));
        assertTrue(server.hits.stream().anyMatch(h -> h.startsWith("GET /api/preload?") && h.contains("app=app1")));
    }

    @Test
    public void showClickCancelAndRelease() throws Exception {
        assertEquals(true, requestAds("r4", "1", null).get("success"));
        // Baseline count taken before doAdShow, so the wait below passes only once a new show hit
        // for a1 arrives.
        long shows = hits("GET /track/show/a1");
        call("doAdShow", map("requestId", "r4", "category", "news", "location", "1", "time", 5));
        call("doAdClick", map("requestId", "r4", "category", "news", "location", "1", "tag", "t"));
        await(() -> hits("GET /track/show/a1") > shows && hits("GET /track/click/a1") > 0);

        assertNull(call("releaseAdInfo", map("requestId", "r4")));
        // After releaseAdInfo for r4, the click below must add no click hit; the final assertion
        // compares against this count.
        long clicks = hits("GET /track/click/a1");
        call("doAdClick", map("requestId", "r4", "category", "news", "location", "1"));
        // Release and cancel called with null arguments still answer null.
        assertNull(call("releaseAdInfo", null));
        assertNull(call("cancelAdRequest", null));

        // r5 is cancelled right after it is requested. After half a second and a looper idle, no
        // onGetAdInfo may be in toDart; the r4 reply cannot interfere because awaitAdInfo already
        // removed it.
        call("requestAdInfo", map("requestId", "r5", "category", "news", "location", "2"));
        assertNull(call("cancelAdRequest", map("requestId", "r5")));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toDart.stream().anyMatch(c -> c.method.equals("onGetAdInfo")));
        assertEquals(clicks, hits("GET /track/click/a1"));
    }
}
