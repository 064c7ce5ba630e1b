/*
 * Runs the login and number-verification components against local HTTP servers. A shared
 * CarrierGateways instance serves the token, log, pre-check and image URLs, and ursServer starts
 * separate HttpServer instances that hold their reply or answer oddly. setUp points QuickPass and
 * SdkSettings at the gateway, clears the privacy cache, and sets a SIM operator and an active
 * mobile data connection. The tests then cover getMobileToken results, input checks and timeouts,
 * AuthnHelper tokens including a call made from inside a callback, a JsBridge JSON-RPC round trip,
 * image loading with compression, and the session key kept after a QR-code check.
 */
package com.netease.nis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.WebView;

import com.cmic.sso.sdk.SdkSettings;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.image.ImageCompressArgs;
import com.netease.loginapi.image.ImageException;
import com.netease.loginapi.image.ImageResult;
import com.netease.loginapi.image.TaskInput;
import com.netease.loginapi.image.impl.RemoteImageLoader;
import com.netease.loginapi.impl.callback.export.QRCodeCheckLoginCallback;
import com.netease.loginapi.jsbridge.InvokeMessage;
import com.netease.loginapi.jsbridge.JsBridge;
import com.netease.loginapi.library.vo.export.QRCodeSessionCache;
import com.netease.loginapi.library.vo.export.RQRCodeCheckLogin;
import com.netease.nis.quick_pass_libary.QuickPass;
import com.netease.nis.quick_pass_libary.TokenCallback;
import com.netease.nis.quick_pass_libary.utils.urs.UrsConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import localserver.CarrierGateways;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 38-42: QuickPass, AuthnHelper, JsBridge, RemoteImageLoader, QRCodeCheckLoginCallback. */
@RunWith(RobolectricTestRunner.class)
public class QuickPassJobsTest {
    /**
     * Static so the gateway server starts once and is reused by every later test in the run;
     * nothing here stops it.
     */
    private static CarrierGateways gateways;
    private Application app;

    @Before
    public void setUp() throws Exception {
        if (gateways == null) {
            gateways = CarrierGateways.start();
        }
        // Set on every test because ursServer repoints QuickPass at its own port.
        QuickPass.setUrsHost(gateways.base);
        SdkSettings.tokenUrl = gateways.base + "/cmcc/getToken";
        SdkSettings.logUrl = gateways.base + "/cmcc/log/upload";
        app = RuntimeEnvironment.getApplication();
        // The privacy cache lives for the process; earlier tests may have filled it.
        java.lang.reflect.Field cache = com.netease.ASMPrivacyUtil.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("46000");
        // The same shadowed manager is registered for the default data subscription, so lookups by
        // subscription id see this operator too.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
        // Mobile data is the default; tests switch to wifi through network().
        network(ConnectivityManager.TYPE_MOBILE);
    }

    private void network(int type) {
        // Replaces the active network with a connected one of the given ConnectivityManager type.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Calls getMobileToken and waits for its answer: "ok <bundle JSON>" or "<code> <text>". */
    private static String mobileToken(QuickPass quickPass, String appId, String mobile) throws Exception {
        // Capacity two leaves room for an unexpected second callback; only the first answer is
        // read.
        final BlockingQueue<String> answer = new ArrayBlockingQueue<>(2);
        quickPass.getMobileToken(appId, "key1", mobile, new TokenCallback() {
            public void onSuccess(String token) {
                answer.add("ok " + decrypt(token));
            }

            public void onError(int code, String msg) {
                answer.add(code + " " + msg);
            }
        });
        // Gives null if neither callback fires within ten seconds.
        return answer.poll(10, TimeUnit.SECONDS);
    }

    /** What the app's server does with the token. */
    private static String decrypt(String token) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key is the 16-byte MD5 digest of ACCOUNT_KEY, which fits AES-128.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(UrsConfig.ACCOUNT_KEY.getBytes("UTF-8")), "AES"));
            // The token is Base64 without line wrapping.
            return new String(cipher.doFinal(Base64.decode(token, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            // On any failure the raw token is returned, so a caller that parses the result as JSON
            // fails on it.
            return token;
        }
    }

    @Test
    public void job38_getMobileTokenOnMobileData() throws Exception {
        QuickPass quickPass = new QuickPass(app);
        String cmcc = mobileToken(quickPass, "app1", "13800138000");
        assertTrue(cmcc, cmcc.startsWith("ok "));
        // Skips the three-character "ok " prefix to reach the JSON bundle.
        JSONObject bundle = new JSONObject(cmcc.substring(3));
        assertTrue(bundle.getString("accessToken").startsWith("CM"));
        // The bundle's imsi begins with the operator set in setUp.
        assertTrue(bundle.getString("imsi").startsWith("46000"));
        // a China Telecom number goes through the token URL the pre-check hands out
        String ctcc = mobileToken(new QuickPass(app), "app1", "13300000000");
        assertTrue(ctcc, new JSONObject(ctcc.substring(3)).getString("accessToken").startsWith("CT"));
    }

    @Test
    public void job38_getMobileTokenRefusesWifiOnlyAndEmptyAppId() throws Exception {
        QuickPass quickPass = new QuickPass(app);
        // An empty appId and a malformed number both give -3, each with its own message.
        assertEquals("-3 appId或appKey为空", mobileToken(quickPass, "", "13800138000"));
        assertEquals("-3 输入手机号不合法，请检查后重新输入", mobileToken(quickPass, "app1", "12345"));
        network(ConnectivityManager.TYPE_WIFI);
        // On wifi the call fails with -6.
        assertEquals("-6 当前网络不支持网关验证", mobileToken(quickPass, "app1", "13800138000"));
        // none of these leaves the instance busy
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(mobileToken(quickPass, "app1", "13800138000").startsWith("ok "));
    }

    /** A pre-check service that answers every request with reply once release is counted down. */
    private static HttpServer ursServer(final String reply, final CountDownLatch release) throws Exception {
        // Port 0 picks a free port; a backlog of 0 takes the system default.
        HttpServer urs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        urs.createContext("/", ex -> {
            try {
                // The handler thread waits on the latch for up to ten seconds before replying,
                // letting a test hold the reply past a client timeout.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignore) {
            }
            byte[] body = reply.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        urs.start();
        // From here QuickPass talks to this server until setUrsHost is called again.
        QuickPass.setUrsHost("http://127.0.0.1:" + urs.getAddress().getPort());
        return urs;
    }

    /** Starts getMobileToken; its answers go to the queue, "ok" or "<code> <text>". */
    private static BlockingQueue<String> startMobileToken(QuickPass quickPass, String appId, String mobile) {
        final BlockingQueue<String> answers = new ArrayBlockingQueue<>(2);
        quickPass.getMobileToken(appId, "key1", mobile, new TokenCallback() {
            public void onSuccess(String token) {
                // Only success or failure matters to these tests, so the token is dropped.
                answers.add("ok");
            }

            public void onError(int code, String msg) {
                answers.add(code + " " + msg);
            }
        });
        return answers;
    }

    @Test
    public void job38_timedOutRequestNeitherSilencesNorCrossesLaterOnes() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer slow = ursServer("{\"result\":401}", release);
        try {
            QuickPass quickPass = new QuickPass(app);
            // A one-second timeout against a server that will not reply until released.
            quickPass.setTimeout(1000);
            BlockingQueue<String> first = startMobileToken(quickPass, "app1", "13800138000");
            // The client timeout reports -5.
            assertEquals("-5 请求超时", first.poll(10, TimeUnit.SECONDS));
            Thread.sleep(200); // the instance is free again once the callback has returned
            // a later call with an empty appId still gets its -3
            assertEquals("-3 appId或appKey为空", mobileToken(quickPass, "", "13800138000"));
            // Back to the working gateway with a longer timeout.
            QuickPass.setUrsHost(gateways.base);
            quickPass.setTimeout(10000);
            assertTrue(mobileToken(quickPass, "app1", "13800138000").startsWith("ok "));
            // the timed-out request's pre-check reply, arriving now, goes nowhere
            release.countDown();
            // Nothing arrives within two seconds, so the late reply produces no callback on the
            // first request.
            assertNull(first.poll(2, TimeUnit.SECONDS));
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void job38_cmccInfoWithoutKeyFailsOnce() throws Exception {
        // A latch of zero lets this server answer at once, with empty url, appId and appKey.
        HttpServer urs = ursServer("{\"result\":201,\"ot\":2,\"url\":\"\",\"appId\":\"\",\"appKey\":\"\"}", new CountDownLatch(0));
        try {
            QuickPass quickPass = new QuickPass(app);
            quickPass.setTimeout(3000);
            BlockingQueue<String> answers = startMobileToken(quickPass, "app1", "13800138000");
            assertEquals("-3 移动key和id参数为空", answers.poll(10, TimeUnit.SECONDS));
            // Waiting four seconds, past the three-second timeout, shows the timeout adds no
            // second error.
            assertNull(answers.poll(4, TimeUnit.SECONDS));
        } finally {
            urs.stop(0);
        }
    }

    @Test
    public void job39_authnHelperGetToken() throws Exception {
        final BlockingQueue<JSONObject> results = new ArrayBlockingQueue<>(2);
        AuthnHelper helper = AuthnHelper.getInstance(app);
        // A one-space appId is rejected like an empty one.
        helper.getToken(" ", "key", results::add);
        JSONObject noAppId = results.poll(5, TimeUnit.SECONDS);
        assertEquals("102203", noAppId.getString("resultCode"));
        assertEquals("appId 不能为空", noAppId.getString("resultDesc"));
        // With a valid appId the result carries 103000 and a token starting with CM.
        helper.getToken("cm300011", "key", results::add);
        JSONObject ok = results.poll(10, TimeUnit.SECONDS);
        assertEquals("103000", ok.getString("resultCode"));
        assertTrue(ok.getString("token").startsWith("CM"));
    }

    @Test
    public void job39_getTokenFromTheCallbackGetsItsOwnToken() throws Exception {
        BlockingQueue<JSONObject> results = new ArrayBlockingQueue<>(1);
        AuthnHelper helper = AuthnHelper.getInstance(app);
        // The inner call starts from inside the first callback; only its result is queued, and it
        // must still succeed.
        helper.getToken("cm300011", "key", first -> helper.getToken("cm300011", "key", results::add));
        assertEquals("103000", results.poll(10, TimeUnit.SECONDS).getString("resultCode"));
    }

    @Test
    public void job40_jsBridgeAnswersJsonRpcCall() throws Exception {
        final List<Message> calls = new ArrayList<>();
        WebView webView = new WebView(app);
        JsBridge bridge = JsBridge.create();
        // Message.obtain(msg) copies the message, because the looper recycles the original after
        // dispatch.
        bridge.bind(new Handler(Looper.getMainLooper(), msg -> calls.add(Message.obtain(msg))), webView);
        bridge.inject(app);
        // inject loads the page's ready call.
        assertEquals("javascript:window.jsonRPC.ready();", shadowOf(webView).getLastLoadedUrl());
        // params is itself a JSON string, escaped inside the call.
        String call = "{\"jsonrpc\":\"2.0\",\"id\":7,\"method\":\"getUser\",\"params\":\"{\\\"a\\\":1}\"}";
        // URLEncoder writes '+' for spaces, so they are turned into %20; handleUrl accepts the
        // bridge scheme and rejects an ordinary URL.
        assertTrue(bridge.handleUrl("yixinjsbridge://dispatch/" + URLEncoder.encode(call, "UTF-8").replace("+", "%20")));
        assertFalse(bridge.handleUrl("https://example.com/"));
        // The dispatch is posted to the main looper and runs only once it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
        assertEquals(JsBridge.MessageCodes.MSG_DISPATCH, calls.get(0).what);
        InvokeMessage invoke = (InvokeMessage) calls.get(0).obj;
        assertEquals("getUser {\"a\":1}", invoke.method + " " + invoke.params);
        // After dispatch the page is told the invocation finished.
        assertEquals("javascript:window.jsonRPC.invokeFinish()", shadowOf(webView).getLastLoadedUrl());
        // The result object goes back as a JSON string under result, with the call's id, 7.
        bridge.sendResult(new JSONObject().put("name", "x"), invoke.id);
        assertEquals("javascript:window.jsonRPC.onMessage({\"jsonrpc\":\"2.0\",\"id\":7,\"result\":\"{\\\"name\\\":\\\"x\\\"}\"})",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void job41_remoteImageLoaderLoadsAndCompresses() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The API is registered with a freshly generated RSA key pair, both halves Base64 encoded
        // with default flags.
        URSdk.createAPI(app, "product", Base64.encodeToString(keys.getPublic().getEncoded(), 0),
                Base64.encodeToString(keys.getPrivate().getEncoded(), 0));
        final List<Float> progress = new ArrayList<>();
        // The 400x200 source, compressed to fit 100x100, keeps its 2:1 ratio and comes out 100x50.
        ImageResult result = new RemoteImageLoader().fetch(new TaskInput(gateways.base + "/image/400x200.png", null,
                new ImageCompressArgs(100, 100, 80), progress::add));
        assertEquals(100, result.bitmap.getWidth());
        assertEquals(50, result.bitmap.getHeight());
        // The compressed image is also written to a non-empty file.
        assertTrue(new File(result.path).length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Progress updates are posted to the main looper; the last one is 1.0.
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        try {
            new RemoteImageLoader().fetch(new TaskInput(gateways.base + "/nothing.png", null, null, null));
            throw new AssertionError("no error");
        } catch (ImageException e) {
            // A missing image raises ImageException at level NORMAL with the HTTP status 404 as
            // its message.
            assertEquals(ImageException.SeriousLevel.NORMAL + " 404", e.level + " " + e.getMessage());
        }
    }

    @Test
    public void job42_qrCodeCheckKeepsSessionKey() {
        final List<Object> delivered = new ArrayList<>();
        URSHttp.AsyncCommsBuilder request = new URSHttp.AsyncCommsBuilder(URSAPI.CHECK_TOKEN, new URSAPICallback() {
            public void onSuccess(URSAPI api, Object data, Object extra) {
                delivered.add(data);
            }

            public void onError(URSAPI api, int type, int code, Object data, Object extra) {
            }
        });
        RQRCodeCheckLogin scanned = new RQRCodeCheckLogin(200, "sk-123");
        // A 200 result stores its session key under the QR id and passes the same response on to
        // the request's callback.
        new QRCodeCheckLoginCallback().onSuccess(scanned, request, 0, "qr-1");
        assertEquals("sk-123", QRCodeSessionCache.get("qr-1"));
        assertEquals(scanned, delivered.get(0));
        // A 408 result stores nothing for its id.
        new QRCodeCheckLoginCallback().onSuccess(new RQRCodeCheckLogin(408, "expired"), request, 0, "qr-2");
        assertNull(QRCodeSessionCache.get("qr-2"));
    }
}
