package sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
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
import com.netease.newad.AdManager;
import com.netease.newad.adinfo.AdInfo;
import com.netease.newad.bo.TagValue;
import com.netease.newad.config.AdConfig;
import com.netease.newad.data.AdDataConverter;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.Base64Codec;
import com.netease.newad.device.GzipUtil;
import com.netease.newad.em.MonitorAction;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import localserver.AdServer;
import localserver.CarrierGateways;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * SDK calls nothing in the app starts, run under Robolectric (BaseApp as the application) on a device with a
 * China Mobile SIM (46000) on mobile data, against the carrier gateways stand-in on loopback. Commands from the
 * command line (';' between them), or one per line of standard input up to "quit":
 *   quickpass <appId> <appKey> <mobile>   QuickPass.getMobileToken; prints the token and the bundle inside it
 *   authn <appId> <appKey>                AuthnHelper.getToken (China Mobile token)
 *   jsbridge <dispatch url | json-rpc call>   a page calling JsBridge through its URL scheme; the app answers
 *   image [url] [maxWidth maxHeight quality]  RemoteImageLoader.fetch (default: a 400x200 PNG from the gateways)
 *   qrcheck <code> [session key] [qr uuid]    QRCodeCheckLoginCallback on the QR login check's answer
 *   net <mobile|wifi|wifi+data|none>      the device's network from now on (on wifi+data the requests that must go
 *                                         over the mobile network wait for it; Robolectric brings none up)
 *   ad init                               ad server stand-in (stubs/localserver/ads-inventory.json) + AdManager.init
 *   ad feedback [adid | ad json]          AdInfo of an inventory ad (default ad-big-1) or an ad's JSON, reportFeedback
 *   ad gdt <actionId> <clickId> [adid]    expose(GDT_CONVERSION, TagValue) to the ad's action-24 monitor
 *   ad cache <category> <locations>       a doCache ad request, its cache files, then AdManager.removeAdCache
 *   ad log <text>                         AdLog.info into the SDK's log file
 *   ad codec <text>                       Base64Codec and GzipUtil round trips
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    private PrintStream out = System.out;
    private Application app;
    private CarrierGateways gateways;
    private AdServer adServer;
    private JSONArray adInventory;

    public static void main(String[] args) {
        System.setProperty("robolectric.logging", "stdout");
        System.setProperty("sdk.args", String.join(" ", args)); // the test below runs in Robolectric's class loader
        org.junit.runner.Result result = JUnitCore.runClasses(SdkExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gateways = CarrierGateways.start();
        QuickPass.setUrsHost(gateways.base);
        SdkSettings.tokenUrl = gateways.base + "/cmcc/getToken";
        SdkSettings.logUrl = gateways.base + "/cmcc/log/upload";
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        URSdk.createAPI(app, "example", Base64.encodeToString(keys.getPublic().getEncoded(), 0),
                Base64.encodeToString(keys.getPrivate().getEncoded(), 0));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        handle("net mobile");
        String commands = System.getProperty("sdk.args", "");
        if (!commands.trim().isEmpty() && !commands.startsWith("${")) { // "${sdk.args}": mvn was given none
            for (String command : commands.split(";")) {
                handle(command.trim());
            }
        } else {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                if (!line.trim().isEmpty()) {
                    handle(line.trim());
                }
            }
        }
        Thread.sleep(300); // the reports and logs uploaded in the background
        gateways.stop();
    }

    void handle(String line) throws Exception {
        String[] p = line.split("\\s+");
        for (int i = 0; i < p.length; i++) {
            p[i] = p[i].equals("\"\"") ? "" : p[i]; // "" is an empty argument
        }
        try {
            switch (p[0]) {
                case "quickpass": quickPass(p[1], p[2], p[3]); break;
                case "authn": authn(p[1], p.length > 2 ? p[2] : ""); break;
                case "jsbridge": jsBridge(line.substring(line.indexOf(' ') + 1)); break;
                case "image": image(p); break;
                case "qrcheck": qrCheck(Integer.parseInt(p[1]), p.length > 2 ? p[2] : "sk-" + System.nanoTime(), p.length > 3 ? p[3] : "qr-1"); break;
                case "net": network(app, out, p[1]); break;
                case "ad": ad(p, line); break;
                default: out.println("unknown command: " + line);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            out.println("missing arguments: " + line);
        } catch (Exception e) {
            out.println("failed: " + line + ": " + e);
        }
    }

    /** The device's network from now on, with the connectivity broadcast a device sends (also the start console's net). */
    public static void network(Application app, PrintStream out, String kind) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        int type = kind.startsWith("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        shadowOf(cm).setActiveNetworkInfo(kind.equals("none") ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDataEnabled(!kind.equals("wifi"));
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
        if (kind.equals("wifi+data")) {
            shadowOf(app).grantPermissions(Manifest.permission.CHANGE_NETWORK_STATE);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        out.println("network: " + kind);
    }

    void quickPass(String appId, String appKey, String mobile) throws Exception {
        final BlockingQueue<String> answer = new ArrayBlockingQueue<>(1);
        new QuickPass(app).getMobileToken(appId, appKey, mobile, new TokenCallback() {
            public void onSuccess(String token) {
                answer.add("onSuccess " + token + "\nbundle (as the app's server decrypts it): " + decrypt(token));
            }

            public void onError(int code, String msg) {
                answer.add("onError " + code + " " + msg);
            }
        });
        out.println(answer.poll(15, TimeUnit.SECONDS));
    }

    static String decrypt(String token) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(UrsConfig.ACCOUNT_KEY.getBytes(StandardCharsets.UTF_8)), "AES"));
            return new String(cipher.doFinal(Base64.decode(token, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "(not a bundle: " + e + ")";
        }
    }

    void authn(String appId, String appKey) throws Exception {
        BlockingQueue<JSONObject> answer = new ArrayBlockingQueue<>(1);
        AuthnHelper.getInstance(app).getToken(appId, appKey, answer::add);
        out.println("onResult " + answer.poll(15, TimeUnit.SECONDS));
    }

    void jsBridge(String urlOrCall) throws Exception {
        String url = urlOrCall.startsWith("{") // a call as jsbridge.js sends it
                ? "yixinjsbridge://dispatch/" + URLEncoder.encode(urlOrCall, "UTF-8").replace("+", "%20") : urlOrCall;
        WebView page = new WebView(app) {
            @Override
            public void loadUrl(String js) {
                out.println("page runs: " + (js.length() > 100 ? js.substring(0, 100) + "... (" + js.length() + " chars)" : js));
                super.loadUrl(js);
            }
        };
        final JsBridge bridge = JsBridge.create();
        // the app's side: answers each call with its method and params
        bridge.bind(new Handler(Looper.getMainLooper(), msg -> {
            InvokeMessage call = (InvokeMessage) msg.obj;
            out.println("app gets call " + call.id + ": " + call.method + " " + call.params);
            try {
                bridge.sendResult(new JSONObject().put("method", call.method).put("params", call.params), call.id);
            } catch (Exception e) {
                out.println("failed: " + e);
            }
            return true;
        }), page);
        bridge.inject(app);
        out.println("handleUrl " + url + " -> " + bridge.handleUrl(url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void image(String[] p) throws Exception {
        String url = p.length > 1 ? p[1] : gateways.base + "/image/400x200.png";
        ImageCompressArgs args = p.length > 4 ? new ImageCompressArgs(Integer.parseInt(p[2]), Integer.parseInt(p[3]),
                Integer.parseInt(p[4])) : new ImageCompressArgs(100, 100, 80);
        final List<Float> progress = new ArrayList<>();
        ImageResult result = new RemoteImageLoader().fetch(new TaskInput(url, null, args, progress::add));
        shadowOf(Looper.getMainLooper()).idle();
        out.println("progress " + progress.size() + " updates: " + progress.get(0) + " ... " + progress.get(progress.size() - 1));
        out.println("image " + result.bitmap.getWidth() + "x" + result.bitmap.getHeight() + ", downloaded to " + result.path);
    }

    void qrCheck(int code, String sessionKey, String qrUuid) {
        URSHttp.AsyncCommsBuilder request = new URSHttp.AsyncCommsBuilder(URSAPI.CHECK_TOKEN, new URSAPICallback() {
            public void onSuccess(URSAPI api, Object data, Object extra) {
                out.println("callback onSuccess " + ((RQRCodeCheckLogin) data).getCode() + " for " + extra);
            }

            public void onError(URSAPI api, int type, int code, Object data, Object extra) {
            }
        });
        new QRCodeCheckLoginCallback().onSuccess(new RQRCodeCheckLogin(code, sessionKey), request, 0, qrUuid);
        out.println("session key kept for " + qrUuid + ": " + QRCodeSessionCache.get(qrUuid));
    }

    void ad(String[] p, String line) throws Exception {
        if (adServer == null) { // the ad service stand-in, and AdManager set up as NtesAdPlugin's init does
            String inventory = Files.readString(Paths.get("stubs/localserver/ads-inventory.json"));
            adServer = AdServer.start(inventory);
            adInventory = new JSONObject(inventory.replace("{server}", adServer.getBase())).getJSONArray("ads");
            AdManager.getInstance().init(app, "app1", true, "", "1.0.0", "ch", null, null, 1, null, null, null);
            out.println("ad server at " + adServer.getBase() + ", AdManager.init done");
        }
        String rest = line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "";
        int hits = adServer.hits.size();
        switch (p[1]) {
            case "init": break;
            case "feedback":
                AdInfo ad = adInfo(rest.isEmpty() ? "ad-big-1" : rest, null);
                ad.reportFeedback(ad.getFeedbackList());
                await(() -> new ArrayList<>(adServer.hits).stream().skip(hits).anyMatch(hit -> hit.contains(" /track/")));
                break;
            case "gdt": // the inventory's ads have no conversion monitor: one of action 24 is added
                adInfo(p.length > 4 ? p[4] : "ad-big-1", new JSONObject().put("type", "gdt").put("action", 24).put("url",
                        adServer.getBase() + "/track/gdt?action_id=__ACTION_ID__&click_id=__CLICK_ID__"))
                        .expose(MonitorAction.GDT_CONVERSION, new TagValue(p[2], p[3]));
                await(() -> new ArrayList<>(adServer.hits).stream().skip(hits).anyMatch(hit -> hit.contains(" /track/")));
                break;
            case "cache":
                BlockingQueue<String> answer = new ArrayBlockingQueue<>(1);
                AdManager.getInstance().createAdFetch(Map.of("category", p[2], "location", p[3]), (state, ads, from, net) ->
                        answer.add("onAdsLoaded " + state + ", " + (ads == null ? 0 : ads.size()) + " ads")).loadServerAd(true);
                out.println(await(answer::poll).toString());
                File dir = new File(app.getCacheDir(), "adcache/1");
                await(() -> dir.list() != null && dir.list().length >= p[3].split(",").length);
                out.println("cached in " + dir + ": " + String.join(" ", dir.list()));
                AdManager.getInstance().removeAdCache(p[2], p[3]);
                await(() -> dir.list().length == 0);
                out.println("after removeAdCache: " + String.join(" ", dir.list()));
                break;
            case "log":
                File log = new File(AdConfig.getLogDir(), "ad_log.txt");
                AdLog.info(rest);
                out.println("logged to " + log + ": " + await(() -> log.exists() && Files.readString(log.toPath()).contains(rest)));
                break;
            case "codec":
                String encoded = Base64Codec.encode(rest.getBytes(StandardCharsets.UTF_8));
                out.println("Base64Codec " + encoded + " -> " + new String(Base64Codec.decode(encoded), StandardCharsets.UTF_8));
                byte[] gz = GzipUtil.compress(rest);
                out.println("GzipUtil " + gz.length + " bytes -> gunzip " + new String(new GZIPInputStream(
                        new ByteArrayInputStream(gz)).readAllBytes(), StandardCharsets.UTF_8));
                break;
            default: out.println("unknown ad command: " + line);
        }
    }

    /** An ad of the inventory (by adid) or given as JSON ("{server}": the ad server), plus a monitor, as the SDK's AdInfo. */
    AdInfo adInfo(String adidOrJson, JSONObject monitor) throws Exception {
        JSONObject json = adidOrJson.startsWith("{") ? new JSONObject(adidOrJson.replace("{server}", adServer.getBase())) : null;
        for (int i = 0; json == null && i < adInventory.length(); i++) {
            json = adidOrJson.equals(adInventory.getJSONObject(i).optString("adid")) ? new JSONObject(adInventory.getString(i)) : null;
        }
        if (monitor != null) {
            json.getJSONArray("monitor").put(monitor);
        }
        AdInfo ad = AdDataConverter.createAdInfo(AdDataConverter.parseAdItem(json));
        out.println(ad.getClass().getSimpleName() + " " + ad.getAdid() + ", validateAdInfo " + ad.validateAdInfo(false));
        return ad;
    }

    /** Waits (running the main looper) until the value is there and not false, at most 10 s. */
    static <T> T await(Callable<T> value) throws Exception {
        T t = value.call();
        for (int i = 0; i < 200 && (t == null || Boolean.FALSE.equals(t)); i++, t = value.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return t;
    }
}
