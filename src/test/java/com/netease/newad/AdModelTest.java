/*
 * Tests the ad model: AdDataConverter turns an ad JSON into an AdInfo subclass chosen by
 * norm_style, validateAdInfo applies its rules, and AdInfo.expose sends monitors as HTTP requests.
 * Each test gets a fresh loopback HttpServer that records every request as one "METHOD uri body"
 * string in hits and answers "{}". ad() builds a valid base ad whose monitor URLs point at that
 * server. Monitors are sent from other threads, so tests read hits with timeouts and sort them
 * with drain, which makes arrival order irrelevant. Further tests cover the load callback on
 * failure, the exposure interval, the Wi-Fi list, feedback links and conversion monitors.
 */
package com.netease.newad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.netease.newad.adinfo.AdInfo;
import com.netease.newad.bo.AdFeedbackItem;
import com.netease.newad.bo.WifiSignal;
import com.netease.newad.bo.TagValue;
import com.netease.newad.callback.ResultListener;
import com.netease.newad.config.AdConfig;
import com.netease.newad.data.AdDataConverter;
import com.netease.newad.em.MonitorAction;
import com.netease.newad.em.ResourceType;
import com.netease.newad.response.AdResponse;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Ad model: norm_style conversion and validation, monitors sending to a loopback tracker. */
@RunWith(RobolectricTestRunner.class)
public class AdModelTest {
    private HttpServer server;
    private String base;
    /** "METHOD path?query body" of each tracking request. */
    private final BlockingQueue<String> hits = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // The context is static and must be set before any conversion or monitor send.
        AdConfig.context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // The whole request body is read, so POST bodies show up in the recorded string.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            hits.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + out.toString("UTF-8"));
            // The length 2 matches the "{}" body written next.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static JSONObject res(ResourceType type, String... urls) throws Exception {
        // A resource object holds a type code and an array of URLs.
        return new JSONObject().put("type", type.getType()).put("urls", new JSONArray(urls));
    }

    private static JSONObject monitor(String type, int action, String url) throws Exception {
        return new JSONObject().put("type", type).put("action", action).put("url", url);
    }

    /** A valid ad of the given norm_style; callers add resources and monitors. */
    private JSONObject ad(String adid, int normStyle, JSONObject... resources) throws Exception {
        // validation one minute before now and expire ten minutes after keep the ad inside its
        // window. Together with from 5, position 0, a non-empty adid and one neteasy show monitor,
        // this makes the base ad valid, as the table's last row and validationDropsBadAds confirm.
        long now = System.currentTimeMillis();
        return new JSONObject().put("category", "c").put("location", "1").put("position", 0)
                .put("norm_style", normStyle).put("from", 5).put("adid", adid).put("title", "t")
                .put("validation", now - 60000).put("expire", now + 600000)
                .put("resources", new JSONArray(resources))
                .put("monitor", new JSONArray().put(monitor("neteasy", 0, base + "/n?ts=__TS__")));
    }

    private static AdInfo convert(JSONObject json) {
        return AdDataConverter.createAdInfo(AdDataConverter.parseAdItem(json));
    }

    private String hit() throws InterruptedException {
        // Returns null if no request arrives within 10 seconds.
        return hits.poll(10, TimeUnit.SECONDS);
    }

    /** The requests that arrive within a short wait, sorted. */
    private List<String> drain(int expected) throws InterruptedException {
        // The method waits up to 10 seconds for each expected request, then 500 ms more for one
        // extra. A surplus request therefore shows in the size: if three arrive when two are
        // expected, the list has 3 entries.
        List<String> got = new ArrayList<>();
        for (int i = 0; i < expected; i++) {
            String h = hit();
            if (h != null) got.add(h);
        }
        String extra = hits.poll(500, TimeUnit.MILLISECONDS);
        if (extra != null) got.add(extra);
        Collections.sort(got);
        return got;
    }

    @Test
    public void normStyleChoosesAdInfoAndItsRule() throws Exception {
        JSONObject img = res(ResourceType.IMAGE, "http://i/1.jpg");
        JSONObject img3 = res(ResourceType.IMAGE, "http://i/1.jpg", "http://i/2.jpg", "http://i/3.jpg");
        JSONObject video = res(ResourceType.VIDEO, "http://v/1.mp4");
        // Each row gives the norm_style, the resources, the expected AdInfo class and the expected
        // validity.
        Object[][] cases = {
                // norm_style, resources, class, valid
                {3, new JSONObject[]{img}, "ImageTextAdInfo", true},
                {4, new JSONObject[]{}, "TextLinkAdInfo", true},
                {10, new JSONObject[]{img}, "BigImageAdInfo", true},
                {10, new JSONObject[]{video}, "BigImageAdInfo", false},
                {11, new JSONObject[]{img3}, "ThreeImageAdInfo", true},
                {11, new JSONObject[]{img}, "ThreeImageAdInfo", false},
                {13, new JSONObject[]{video, img}, "VideoAdInfo", true},
                {13, new JSONObject[]{img}, "VideoAdInfo", false},
                {23, new JSONObject[]{video}, "VideoAdInfo", true},
                {19, new JSONObject[]{res(ResourceType.WINDOW, "http://i/w.jpg")}, "ScrollAdInfo", true},
                {19, new JSONObject[]{img}, "ScrollAdInfo", false},
                {20, new JSONObject[]{img}, "BannerAdInfo", true},
                {22, new JSONObject[]{img3}, "FlippingAdInfo", true},
                {22, new JSONObject[]{img}, "FlippingAdInfo", false},
                {24, new JSONObject[]{img3}, "SlideshowAdInfo", true},
                {24, new JSONObject[]{}, "SlideshowAdInfo", false},
                {26, new JSONObject[]{}, "AdInfo", true},
                {0, new JSONObject[]{}, "AdInfo", true},
        };
        // norm_style picks both the class and its resource rule. For example, 11 needs three image
        // URLs, 13 needs a video, and 19 needs a WINDOW resource. 26 and 0 fall back to plain
        // AdInfo, which is valid with no resources.
        for (Object[] c : cases) {
            AdInfo info = convert(ad("a" + c[0], (Integer) c[0], (JSONObject[]) c[1]));
            String what = "norm_style " + c[0] + " " + ((JSONObject[]) c[1]).length;
            assertEquals(what, c[2], info.getClass().getSimpleName());
            assertEquals(what, c[3], info.validateAdInfo(false));
        }
        // text link without its text
        assertFalse(convert(ad("tl", 4).put("title", "")).validateAdInfo(false));

        // the other keys fill their fields
        JSONObject json = ad("full", 10, img)
                .put("feedbackList", new JSONArray().put("不感兴趣/1").put("bad"))
                .put("comments_area", new JSONObject().put("topic_id", "tp").put("comments_num", 7))
                .put("label", new JSONArray().put(new JSONObject().put("title", "广告").put("icon", "http://i/l.png")).put(3))
                .put("constraint", new JSONArray().put(new JSONObject().put("type", "0").put("video_width", "320")));
        AdInfo info = convert(json);
        assertTrue(info.validateAdInfo(false));
        List<AdFeedbackItem> fb = info.getFeedbackList();
        assertEquals("不感兴趣", fb.get(0).getFeedbackItemName());
        assertEquals(1, fb.get(0).getFeedbackItemId());
        assertEquals("bad", fb.get(1).getFeedbackItemName());
        assertEquals("tp", info.getComment().getTopic_id());
        assertEquals(7, info.getComment().getComments_num());
        // comments_area gives no like count, and the field defaults to -1.
        assertEquals(-1, info.getComment().getLike_num());
        assertEquals(1, info.getLabelList().size());
        assertEquals("http://i/l.png", info.getLabelList().get(0).getIcon());
        assertEquals(320.0, info.getConstraintManager().getVideoConstraint().width, 0);
        assertEquals(json.toString(), info.getAdItem().getAdItemJsonStr());
    }

    @Test
    public void validationDropsBadAds() throws Exception {
        long now = System.currentTimeMillis();
        JSONObject img = res(ResourceType.IMAGE, "http://i/1.jpg");
        // from 100 passes, but from 1 fails. Also rejected are: an expire in the past, an expire
        // of 0 even with the flag true, an empty adid, and position -1.
        assertTrue(convert(ad("ok", 10, img).put("from", 100)).validateAdInfo(false));
        assertFalse(convert(ad("exp", 10, img).put("expire", now - 1000)).validateAdInfo(false));
        assertFalse(convert(ad("exp0", 10, img).put("expire", 0)).validateAdInfo(true));
        assertFalse(convert(ad("from", 10, img).put("from", 1)).validateAdInfo(false));
        assertFalse(convert(ad("", 10, img)).validateAdInfo(false));
        assertFalse(convert(ad("pos", 10, img).put("position", -1)).validateAdInfo(false));
        JSONObject later = ad("later", 10, img).put("validation", now + 60000);
        assertFalse(convert(later).validateAdInfo(false));
        // A validation time in the future fails unless the flag is true.
        assertTrue(convert(later).validateAdInfo(true));
        // a monitor without type or with an unknown action is never fired, so the ad is dropped
        assertFalse(convert(ad("mon", 10, img).put("monitor", new JSONArray()
                .put(monitor("", 0, base + "/x")).put(monitor("neteasy", 99, base + "/x")))).validateAdInfo(false));
        // A null item converts to null instead of throwing.
        assertNull(AdDataConverter.createAdInfo(null));
    }

    @Test
    public void showAndClickSendTheirMonitors() throws Exception {
        JSONObject json = ad("mon1", 10, res(ResourceType.IMAGE, "http://i/1.jpg"))
                .put("ext_param", new JSONObject().put("id", "e1").put("req_id", "r1"))
                .put("monitor", new JSONArray()
                        .put(monitor("neteasy", 0, base + "/n?ts=__TS__"))
                        .put(monitor("yp", 0, base + "/yp"))
                        .put(monitor("admaster", 1, base + "/am?t=__TS__&x=1"))
                        .put(monitor("yp", 1, base + "/yp?a=b"))
                        .put(monitor("yitou", 1, base + "/yt"))
                        .put(monitor("mma", 1, base + "/mma"))
                        .put(monitor("other", 0, base + "/other")));
        AdInfo info = convert(json);
        assertTrue(info.validateAdInfo(false));

        // Recorded before exposing, so the __TS__ value can be checked to fall between this time
        // and the assertion.
        long before = System.currentTimeMillis();
        info.expose(MonitorAction.SHOW, "", 0);
        // Show fires the action-0 monitors. neteasy gets __TS__ replaced by the current
        // milliseconds, and yp gets cache=0 appended. The "other" type sends nothing, as the size
        // of 2 shows.
        List<String> show = drain(2);
        assertEquals(2, show.size());
        // After sorting, "GET /n" comes before "GET /yp".
        long ts = Long.parseLong(show.get(0).replaceAll("GET /n\\?ts=(\\d+) ", "$1"));
        assertTrue(ts >= before && ts <= System.currentTimeMillis());
        assertEquals("GET /yp?cache=0 ", show.get(1));

        info.expose(MonitorAction.CLICK, "tg", 0);
        // Click fires the action-1 monitors. admaster gets its timestamp, yp gets cache=0 and the
        // tag, and yitou sends a POST. No /mma request arrives, since the size stays 3.
        List<String> click = drain(3);
        assertEquals(3, click.size());
        assertTrue(click.get(0), click.get(0).matches("GET /am\\?t=\\d+&x=1 "));
        assertEquals("GET /yp?a=b&cache=0&tag=tg ", click.get(1));
        assertTrue(click.get(2), click.get(2).startsWith("POST /yt "));
        JSONObject body = new JSONObject(click.get(2).substring("POST /yt ".length()));
        // The yitou body holds a data array whose first entry carries click 1, the tag, and the
        // ext_param id and req_id, with the SDK version at top level.
        JSONObject d = body.getJSONArray("data").getJSONObject(0);
        assertEquals(1, d.getInt("click"));
        assertEquals("tg", d.getString("tag"));
        assertEquals("e1", d.getString("id"));
        assertEquals("r1", d.getString("req_id"));
        assertEquals(AdManager.getSdkVersion(), body.getString("sdkVer"));
    }

    @Test
    public void monitorListSetAgainReplacesTheOldOne() throws Exception {
        AdInfo info = convert(ad("again1", 10, res(ResourceType.IMAGE, "http://i/1.jpg")));
        JSONArray monitors = new JSONArray().put(monitor("mz", 0, base + "/s"));
        info.getAdItem().setAdMonitorList(monitors);
        // Setting the same list twice still leaves a single monitor, so one show sends one
        // request, not two.
        info.getAdItem().setAdMonitorList(monitors);
        info.expose(MonitorAction.SHOW, "", 0);
        assertEquals("[GET /s ]", drain(1).toString());
        // An empty array clears the monitors instead of being ignored.
        info.getAdItem().setAdMonitorList(new JSONArray());
        assertTrue(info.getAdItem().getAdMonitor().isEmpty());
    }

    @Test
    public void failedLoadStillCallsBack() throws Exception {
        List<String> loaded = new ArrayList<>();
        AdFetch fetch = new AdFetch("news", "1", "", "", (state, ads, from, done) -> loaded.add(state + " " + ads));
        // The private responseListener is read by reflection, so results can be fed to it directly
        // without a network load.
        Field field = AdFetch.class.getDeclaredField("responseListener");
        field.setAccessible(true);
        ResultListener listener = (ResultListener) field.get(fetch);
        // no response at all, and a response of a request that failed before it was sent (code 0)
        listener.onResult(null);
        listener.onResult(new AdResponse(0));
        // Each failure still reaches the callback, with state 0 and null ads.
        assertEquals("[0 null, 0 null]", loaded.toString());
    }

    @Test
    public void showIsLimitedByExposureInterval() throws Exception {
        AdInfo info = convert(ad("rate1", 10, res(ResourceType.IMAGE, "http://i/1.jpg"))
                .put("exposure_interval", 5)
                .put("monitor", new JSONArray().put(monitor("mz", 0, base + "/s")).put(monitor("mz", 1, base + "/c"))));
        // With exposure_interval 5, the second show inside the interval sends nothing, while both
        // clicks are sent.
        info.expose(MonitorAction.SHOW, "", 0);
        info.expose(MonitorAction.SHOW, "", 0);
        info.expose(MonitorAction.CLICK, "", 0);
        info.expose(MonitorAction.CLICK, "", 0);
        assertEquals("[GET /c , GET /c , GET /s ]", drain(3).toString());
        // Advancing the main looper clock just past 5000 ms ends the interval, so the next show is
        // sent again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5001));
        info.expose(MonitorAction.SHOW, "", 0);
        assertEquals("[GET /s ]", drain(1).toString());
    }

    @Test
    public void wifiListKeepsTwentySortedEntries() throws Exception {
        // Scan results are read only with the fine location permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        List<ScanResult> scan = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            ScanResult r = new ScanResult();
            r.BSSID = "b" + i;
            // Since 7 and 40 share no factor, (i * 7) % 40 takes every value from 0 to 39 once.
            // That gives 40 distinct levels, from -30 to -69.
            r.level = -30 - (i * 7) % 40;
            scan.add(r);
        }
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService("wifi");
        shadowOf(wifi).setScanResults(scan);
        List<WifiSignal> list = AdDataConverter.getWifiInfoList(RuntimeEnvironment.getApplication());
        assertEquals(20, list.size());
        // Only 20 of the 40 entries are kept, ordered by non-decreasing getCount.
        for (int i = 1; i < 20; i++) assertTrue(list.get(i - 1).getCount() <= list.get(i).getCount());
    }

    @Test
    public void feedbackAndGdtConversionAreSent() throws Exception {
        AdInfo info = convert(ad("fb1", 10, res(ResourceType.IMAGE, "http://i/1.jpg"))
                .put("feedbackList", new JSONArray().put("不感兴趣/1").put("重复/2"))
                .put("relatedActionLinks", new JSONArray()
                        .put(new JSONObject().put("type", "detail").put("url", base + "/detail"))
                        .put(new JSONObject().put("type", "feedback").put("url", base + "/fb?adid=fb1")))
                .put("monitor", new JSONArray().put(monitor("neteasy", 0, base + "/s"))
                        .put(monitor("yp", 24, base + "/gdt?a=__ACTION_ID__&c=__CLICK_ID__"))));
        info.reportFeedback(info.getFeedbackList());
        // The feedback link gets a feedbackList parameter: the "name/id" items joined with three
        // underscores, then URL-encoded.
        assertEquals("GET /fb?adid=fb1&feedbackList=%E4%B8%8D%E6%84%9F%E5%85%B4%E8%B6%A3%2F1___%E9%87%8D%E5%A4%8D%2F2 ", hit());
        info.reportFeedback(null);
        // A null list sends the "default/0" entry instead.
        assertEquals("GET /fb?adid=fb1&feedbackList=default%2F0 ", hit());

        info.expose(MonitorAction.GDT_CONVERSION, new TagValue("act", "clk"));
        // GDT_CONVERSION fires the action-24 monitor, with __ACTION_ID__ and __CLICK_ID__ replaced
        // by the TagValue's two strings.
        assertEquals("GET /gdt?a=act&c=clk ", hit());
        info.expose(MonitorAction.CLICK, new TagValue("act", "clk"));
        // The ad has no action-1 monitor, and a click does not fire the action-24 one, so no
        // request arrives within half a second.
        assertNull(hits.poll(500, TimeUnit.MILLISECONDS));
    }
}
