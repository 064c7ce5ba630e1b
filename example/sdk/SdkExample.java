package sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import localserver.CarrierGateways;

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
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    private PrintStream out = System.out;
    private Application app;
    private CarrierGateways gateways;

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
                case "net": network(p[1]); break;
                default: out.println("unknown command: " + line);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            out.println("missing arguments: " + line);
        }
    }

    void network(String kind) {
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
}
