/*
 * Robolectric tests that drive the login and share plug-in through MainActivity's Flutter engine,
 * sending Pigeon requests as Dart does with the standard message codec and reading the reply map's
 * "result" entry. setUp installs a fake Dart side that keeps notifyShareFinish messages in
 * shareFinish, builds MainActivity, and makes one RSA key pair that all tests use for the config's
 * URS keys. Most tests call setUpSdk first, so setUpWithConfigBean has run before any login or
 * share call. SnsHosts installs target packages and sends their answers back into the activity,
 * and SMS codes are read back from the URSService log tag. Replies that come later are caught by
 * polling with sleeps and looper idles, because share messages are built in the background.
 */
package com.netease.cm.snsset_flt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.netease.cm.snsset_flt.login.LogoutTask;
import com.netease.cm.snsset_flt.share.WxShareBase;
import com.netease.cm.snsset_flt.share.base.ShareBean;
import com.netease.cm.snsset_flt.util.FileUtils;
import com.netease.loginapi.NEConfig;
import com.netease.newsappf.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import io.flutter.embedding.engine.dart.DartExecutor;
import start.SnsHosts;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/** Jobs 30-37 (login and share) through MainActivity's engine and the Pigeon channels; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class SnsJobsTest {
    /**
     * Prefix of every Pigeon channel name; call() prepends it.
     */
    private static final String P = "dev.flutter.pigeon.";
    /**
     * Static, so the 1024-bit RSA key generation runs once and later tests reuse the pair.
     */
    private static KeyPair keys;
    /**
     * Each notifyShareFinish payload Dart would receive, in order; each decoded map holds platform
     * and result.
     */
    private final List<Map<String, Object>> shareFinish = new ArrayList<>();
    private MainActivity activity;
    /**
     * The holder of the newest call's reply; the reply lambda writes into it whenever the host
     * answers, which lets lastReply() and share() see answers that come after call() returned.
     */
    private Object[] lastReply;
    private Application app;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // Only notifyShareFinish messages are decoded and kept; every other message from the host
        // to Dart is dropped and gets no reply.
        DartExecutor.setDartSide(new BinaryMessenger() {
            @Override public void send(String channel, ByteBuffer message) {
                send(channel, message, null);
            }

            @Override public void send(String channel, ByteBuffer message, BinaryReply callback) {
                if (channel.equals(P + "SnsShareFlutterApi.notifyShareFinish")) {
                    shareFinish.add((Map<String, Object>) StandardMessageCodec.INSTANCE.decodeMessage(message));
                }
            }

            @Override public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            }
        });
        // Set before the activity is built, so external storage already reads as mounted when the
        // plug-in starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Keys are generated only on the first setUp; later tests reuse the static pair.
        if (keys == null) {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            keys = gen.generateKeyPair();
        }
    }

    @After
    public void tearDown() {
        DartExecutor.setDartSide(null);
    }

    /** Sends a Pigeon request as Dart does and returns the reply map (null while none came). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> call(String channel, Object message) {
        // A new holder for each call, so a late reply to an earlier call writes into its own
        // holder and cannot overwrite this call's result.
        Object[] out = {null};
        lastReply = out;
        activity.getFlutterEngine().getDartExecutor().handleMessageFromDart(P + channel,
                StandardMessageCodec.INSTANCE.encodeMessage(message),
                reply -> out[0] = StandardMessageCodec.INSTANCE.decodeMessage(reply));
        // Runs queued main-thread work so a reply posted back to the main thread arrives before
        // returning; a reply still being made on another thread leaves null.
        idle();
        return (Map<String, Object>) out[0];
    }

    /** The reply of the last call, which may have come after the call returned. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> lastReply() {
        // Idles first, so a reply posted to the main thread since the call is picked up.
        idle();
        return (Map<String, Object>) lastReply[0];
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> result(Map<String, Object> reply) {
        assertNotNull("no reply", reply);
        return (Map<String, Object>) reply.get("result");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shares as Dart does; the reply comes once the message is built in the background. */
    private Map<String, Object> share(Object... kv) throws InterruptedException {
        // Polls up to 300 times at 10 ms, about 3 s, for the reply built in the background, then
        // fails in result() if none came.
        call("SnsShareHostApi.share", map(kv));
        for (int i = 0; i < 300 && lastReply[0] == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return result(lastReply());
    }

    /** Waits for the share's background step, then returns the results sent to Dart. */
    private List<Map<String, Object>> awaitShareFinish(int count) throws InterruptedException {
        // Returns the live shareFinish list, which may still hold fewer than count entries after
        // about 3 s; callers assert the size, and a wait for something that never comes takes the
        // whole 3 s.
        for (int i = 0; i < 300 && shareFinish.size() < count; i++) {
            Thread.sleep(10);
            idle();
        }
        return shareFinish;
    }

    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        // Alternating key and value arguments; an odd count makes kv[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private HashMap<String, Object> config() {
        // The key values are the Base64 text, without line breaks, of the public key in X.509 form
        // and the private key in PKCS#8 form, as getEncoded gives them for RSA.
        return map("product", "news", "ursPubKey", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP),
                "ursPriKey", Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP),
                "wechatAppId", "wx1234567890", "wechatAppSecret", "wxsecret", "qqAppId", "1101234567", "qqAppSecret", "qqsecret");
    }

    private void setUpSdk() {
        assertEquals(true, result(call("SnsBaseApi.setUpWithConfigBean", config())).get("success"));
    }

    /** The code the sign-in service texted to the number. */
    private static String smsTo(String mobile) {
        // Takes the text after the last space of the last matching log line, so after repeated
        // requests the newest code wins; null if none. The number is matched as it is logged, such
        // as 852-61234567 for district 852.
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("URSService")) {
            if (item.msg.startsWith("SMS to " + mobile + ": ")) code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
        }
        return code;
    }

    private String imageFile(Bitmap.CompressFormat format) throws Exception {
        // The extension is the lowercased format name, so PNG gives pic.png and JPEG gives
        // pic.jpeg; the bitmap is 40 by 30 and compressed at quality 90.
        File file = new File(app.getCacheDir(), "pic." + format.name().toLowerCase());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file.getPath();
    }

    // ---- jobs ----

    @Test
    public void job30_setUpWithConfigBean() {
        String before = NEConfig.getId();
        Map<String, Object> res = result(call("SnsBaseApi.setUpWithConfigBean", config()));
        assertEquals(true, res.get("success"));
        // The init id must change, which shows setUpWithConfigBean set NEConfig up.
        assertNotEquals(before, NEConfig.getId());
    }

    @Test
    public void job31_smsCodeLogin() {
        setUpSdk();
        assertEquals(true, result(call("SnsAuthHostApi.acquireSmsCode", map("district", "86", "phoneNumber", "13800000001"))).get("success"));
        String code = smsTo("13800000001");
        assertNotNull(code);
        // Picks a code that surely differs from the real one, whatever code was sent.
        String wrong = code.equals("000000") ? "111111" : "000000";
        Map<String, Object> bad = result(call("SnsAuthHostApi.verifySmsCode", map("district", "86", "phoneNumber", "13800000001", "code", wrong)));
        assertEquals(false, bad.get("success"));
        assertEquals("413", bad.get("errorCode"));
        Map<String, Object> ok = result(call("SnsAuthHostApi.verifySmsCode", map("district", "86", "phoneNumber", "13800000001", "code", code)));
        assertEquals(true, ok.get("success"));
        // The account comes from the number: m, then the number, then @mobile.
        assertEquals("m13800000001@mobile", ok.get("mobileYdAccount"));
        assertEquals(32, ((String) ok.get("mobileToken")).length());
        assertEquals(NEConfig.getId(), ok.get("ursInitId"));
    }

    @Test
    public void job32_mailLogin() {
        // Declares the account and password the sign-in is checked against, before setUpSdk runs.
        System.setProperty("urs.accounts", "user@163.com=secret1");
        setUpSdk();
        Map<String, Object> ok = result(call("SnsAuthHostApi.mailLogin", map("account", "user@163.com", "password", "secret1")));
        assertEquals(true, ok.get("success"));
        assertEquals("user@163.com", ok.get("username"));
        assertNotNull(ok.get("token"));
        assertEquals(NEConfig.getKey(), ok.get("ursInitKey"));
        Map<String, Object> bad = result(call("SnsAuthHostApi.mailLogin", map("account", "user@163.com", "password", "secret2")));
        assertEquals(false, bad.get("success"));
        assertEquals("460", bad.get("errorCode"));
        assertEquals("wrong password", bad.get("errorDesc"));
    }

    @Test
    public void job33_thirdLoginQq() throws Exception {
        SnsHosts.install(activity, "com.tencent.mobileqq");
        setUpSdk();
        // thirdLogin does not answer at once: the reply stays null until the QQ answer comes back
        // through the activity.
        assertNull(call("SnsAuthHostApi.thirdLogin", map("type", "qq")));
        Intent qq = SnsHosts.qqLogin(activity); // QQ's answer reaches the plug-in through MainActivity.onActivityResult
        // The login wrote its late reply into the same holder, which lastReply() now reads.
        Map<String, Object> res = result(lastReply());
        assertEquals(true, res.get("success"));
        assertEquals(qq.getStringExtra("openid"), res.get("thirdOpenId"));
        assertEquals(qq.getStringExtra("access_token"), res.get("thirdAccessToken"));
        assertTrue(((String) res.get("ursUserName")).endsWith("@auth_qq_unionid"));
    }

    /** The intent last started (by the activity or the app), i.e. what was handed to another app. */
    private Intent started() {
        // Looks at the activity's started intents first, then the application's, since the other
        // app may be started from either context.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(app).getNextStartedActivity();
    }

    /**
     * A full SMS login for one number, used by later tests that need a session.
     */
    private void smsLogin(String mobile) {
        call("SnsAuthHostApi.acquireSmsCode", map("district", "86", "phoneNumber", mobile));
        assertEquals(true, result(call("SnsAuthHostApi.verifySmsCode",
                map("district", "86", "phoneNumber", mobile, "code", smsTo(mobile)))).get("success"));
    }

    @Test
    public void job33_thirdLoginWechat() throws Exception {
        SnsHosts.install(activity, "com.tencent.mm");
        setUpSdk();
        assertNull(call("SnsAuthHostApi.thirdLogin", map("type", "weixin")));
        // The login hands an intent to the com.tencent.mm package; peek leaves it queued.
        assertEquals("com.tencent.mm", shadowOf(app).peekNextStartedActivity().getComponent().getPackageName());
        // Feeds the auth response carrying the code back through the activity, which ends the
        // pending login.
        SnsHosts.wechat(activity, new JSONObject("{\"resp\":\"auth\",\"code\":\"code-from-wechat\"}"));
        Map<String, Object> res = result(lastReply());
        assertEquals(true, res.get("success"));
        assertTrue(((String) res.get("thirdOpenId")).startsWith("o"));
        assertEquals(32, ((String) res.get("thirdAccessToken")).length());
        assertNotNull(res.get("ursToken"));
    }

    @Test
    public void job34_checkTokenAndLogout() {
        setUpSdk();
        smsLogin("13800000002");
        assertEquals(true, result(call("SnsAuthHostApi.checkToken", null)).get("success"));
        // logout's reply holds a "result" key whose value is null, as a Pigeon method with no
        // return value gives.
        Map<String, Object> reply = call("SnsAuthHostApi.logout", null);
        assertTrue(reply.containsKey("result"));
        assertNull(reply.get("result"));
        Map<String, Object> res = result(call("SnsAuthHostApi.checkToken", null));
        assertEquals(false, res.get("success"));
        assertEquals("401", res.get("errorCode"));
    }

    @Test
    public void job35_shareToQqAndQzone() throws Exception {
        SnsHosts.install(activity, "com.tencent.mobileqq");
        setUpSdk();
        String png = imageFile(Bitmap.CompressFormat.PNG);
        // A share replies at once with an empty map; its outcome comes later through
        // notifyShareFinish.
        assertEquals(new HashMap<>(), share("platform", "qq", "type", "webpage",
                "title", "T", "desc", "D", "url", "https://example.com/a", "imagePath", png));
        share("platform", "qq", "type", "image", "imagePath", png);
        share("platform", "qq", "type", "text", "title", "T", "desc", "D");
        share("platform", "qqZone", "type", "webpage", "title", "T", "url", "https://example.com/a");
        // Four shares give four finish messages in the order of the shares; the third, the text
        // share, is not checked.
        List<Map<String, Object>> results = awaitShareFinish(4);
        assertEquals(4, results.size());
        assertEquals(map("platform", "qq", "result", "success"), results.get(0));
        assertEquals(map("platform", "qq", "result", "success"), results.get(1));
        assertEquals(map("platform", "qqZone", "result", "success"), results.get(3));
    }

    @Test
    public void job35_shareToWechatAbsentIsReported() throws Exception {
        setUpSdk();
        // Without the com.tencent.mm package the share still replies with an empty map, then
        // reports notInstall.
        assertEquals(new HashMap<>(), share("platform", "weixin", "type", "text", "title", "T"));
        assertEquals(map("platform", "weixin", "result", "notInstall"), awaitShareFinish(1).get(0));
    }

    @Test
    public void job35_shareToWechatHandsTheMessageToWechat() throws Exception {
        SnsHosts.install(activity, "com.tencent.mm");
        setUpSdk();
        share("platform", "weixin", "type", "webpage", "title", "T", "url", "https://example.com/a",
                "imagePath", imageFile(Bitmap.CompressFormat.JPEG));
        Intent toWechat = started();
        // Rebuilds the request from the intent's extras to see what was handed over; platform
        // weixin maps to the session scene.
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWechat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("T", req.message.title);
    }

    @Test
    public void job36_openWxMiniProgram() throws Exception {
        java.io.ByteArrayOutputStream wechat = new java.io.ByteArrayOutputStream();
        // Installs the package through SnsHosts.handle with a stream that catches what the target
        // prints, here the mini program launch line.
        SnsHosts.handle(activity, new String[]{"sns", "install", "com.tencent.mm"}, new java.io.PrintStream(wechat, true));
        setUpSdk();
        Map<String, Object> res = result(call("SnsOtherHostApi.openWxMiniProgram", map("userName", "gh_abc", "path", "pages/index?id=1", "type", 2)));
        assertEquals(true, res.get("success"));
        // The app id in the printed line is the config's wechatAppId.
        assertEquals("wechat launchWXMiniprogram: app id wx1234567890, user name gh_abc, path pages/index?id=1, type 2",
                wechat.toString().trim());
    }

    @Test
    public void job37_wechatShareAnswersReachDart() throws Exception {
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED};
        for (int code : codes) {
            // With no share started first, the three answers still become success, cancel and
            // failed in that order, each with platform weixin.
            SnsHosts.wechat(activity, new JSONObject().put("errCode", code));
        }
        idle();
        assertEquals(map("platform", "weixin", "result", "success"), shareFinish.get(0));
        assertEquals(map("platform", "weixin", "result", "cancel"), shareFinish.get(1));
        assertEquals(map("platform", "weixin", "result", "failed"), shareFinish.get(2));
    }

    // ---- rules and branches ----

    @Test
    public void momentsShareAnswerKeepsTheMomentsLabel() throws Exception {
        SnsHosts.install(activity, "com.tencent.mm");
        setUpSdk();
        share("platform", "weixinTimeline", "type", "text", "title", "T");
        // The answer to a weixinTimeline share must come back labelled weixinTimeline, not weixin.
        SnsHosts.wechat(activity, new JSONObject().put("errCode", BaseResp.ErrCode.ERR_OK));
        idle();
        assertEquals(map("platform", "weixinTimeline", "result", "success"), shareFinish.get(0));
    }

    @Test
    public void phoneNumbersAreFormattedAndChecked() {
        setUpSdk();
        assertEquals(true, result(call("SnsAuthHostApi.acquireSmsCode", map("district", "852", "phoneNumber", "61234567"))).get("success"));
        // Districts other than 86 are logged as district, hyphen, number.
        String code = smsTo("852-61234567");
        assertNotNull(code);
        assertEquals(true, result(call("SnsAuthHostApi.verifySmsCode",
                map("district", "852", "phoneNumber", "61234567", "code", code))).get("success"));
        Map<String, Object> empty = result(call("SnsAuthHostApi.acquireSmsCode", map("district", "86", "phoneNumber", "")));
        // An empty number fails with empty code and description and both unlock fields null.
        assertEquals(map("success", false, "errorCode", "", "errorDesc", "", "unlockCode", null, "unlockNumber", null), empty);
        // A verify call with no code fails with an empty errorCode.
        assertEquals("", result(call("SnsAuthHostApi.verifySmsCode", map("district", "86", "phoneNumber", "13800000003"))).get("errorCode"));
        Map<String, Object> res = null;
        // Six requests for one number: the last is refused with 419, an unlock number and a
        // six-character unlock code.
        for (int i = 0; i < 6; i++) {
            res = result(call("SnsAuthHostApi.acquireSmsCode", map("district", "86", "phoneNumber", "13800000004")));
        }
        assertEquals("419", res.get("errorCode"));
        assertEquals("10690163", res.get("unlockNumber"));
        assertEquals(6, ((String) res.get("unlockCode")).length());
    }

    @Test
    public void setUpErrorsAreReported() {
        HashMap<String, Object> noProduct = config();
        noProduct.put("product", "");
        // An empty product gives "init info invalid".
        assertEquals(map("success", false, "msg", "init info invalid"), result(call("SnsBaseApi.setUpWithConfigBean", noProduct)));
        HashMap<String, Object> badKey = config();
        // A private key that does not decode as an RSA key gives a message starting "invalid RSA
        // key".
        badKey.put("ursPriKey", "bm90IGEga2V5");
        Map<String, Object> res = result(call("SnsBaseApi.setUpWithConfigBean", badKey));
        assertEquals(false, res.get("success"));
        assertTrue(((String) res.get("msg")).startsWith("invalid RSA key"));
        HashMap<String, Object> notText = config();
        // A number where text is expected makes the handler throw, so Pigeon sends an "error"
        // entry with code ClassCastException in place of a result.
        notText.put("product", 7);
        @SuppressWarnings("unchecked")
        Map<String, Object> error = (Map<String, Object>) call("SnsBaseApi.setUpWithConfigBean", notText).get("error");
        assertEquals("ClassCastException", error.get("code"));
    }

    @Test
    public void thirdLoginNeedsTheTargetApp() {
        setUpSdk();
        // Without the target package installed, qq and weibo logins both fail at once with -1001.
        Map<String, Object> qq = result(call("SnsAuthHostApi.thirdLogin", map("type", "qq")));
        assertEquals("-1001", qq.get("errorCode"));
        assertEquals("target app not install", qq.get("errorDesc"));
        assertEquals("-1001", result(call("SnsAuthHostApi.thirdLogin", map("type", "weibo"))).get("errorCode"));
    }

    @Test
    public void unknownSharePlatformSendsNothing() throws Exception {
        setUpSdk();
        // An unknown platform still gets an empty reply, but no finish message comes during the
        // roughly 3 s wait.
        assertEquals(new HashMap<>(), share("platform", "weibo", "type", "text", "title", "T"));
        assertTrue(awaitShareFinish(1).isEmpty());
    }

    @Test
    public void wechatImageShareSendsGifsAsEmoji() throws Exception {
        SnsHosts.install(activity, "com.tencent.mm");
        setUpSdk();
        File gif = new File(app.getCacheDir(), "pic.gif");
        // Writes the fixed bytes to pic.gif to share as a second image.
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", Base64.DEFAULT));
        }
        share("platform", "weixin", "type", "image", "imagePath", imageFile(Bitmap.CompressFormat.JPEG));
        WXMediaMessage.IMediaObject jpeg = new SendMessageToWX.Req(started().getExtras()).message.mediaObject;
        // The shared path ends in .jpg although the file written was pic.jpeg, so the plug-in
        // hands over a file of its own rather than the source path.
        assertTrue(((WXImageObject) jpeg).imagePath.endsWith(".jpg"));
        share("platform", "weixin", "type", "image", "imagePath", gif.getPath());
        WXMediaMessage.IMediaObject emoji = new SendMessageToWX.Req(started().getExtras()).message.mediaObject;
        // The .gif file goes as an emoji object, while the JPEG above went as an image object.
        assertTrue(((WXEmojiObject) emoji).emojiPath.endsWith(".gif"));
    }

    @Test
    public void miniProgramReplyCarriesItsResultText() {
        SnsPigeonMessages.OpenWxMiniProgramResponse response = new SnsPigeonMessages.OpenWxMiniProgramResponse();
        response.setMsg("opened");
        assertEquals("opened", response.toMap().get("msg"));
    }

    @Test
    public void logoutEndsItsTaskOnSuccessAndOnFailure() {
        setUpSdk();
        smsLogin("13800000005");
        int[] finished = {0};
        // The callback returns Unit as a Kotlin function type needs, and counts each time the task
        // ends.
        new LogoutTask(() -> { finished[0]++; return Unit.INSTANCE; }).execute();
        idle();
        assertEquals(1, finished[0]);
        new LogoutTask(() -> { finished[0]++; return Unit.INSTANCE; }).execute(); // no session left: refused
        idle();
        // The count also rises after the refused logout, so the task ends on failure too.
        assertEquals(2, finished[0]);
    }

    @Test
    public void anEarlierTaskEndingLeavesTheCurrentLoginAlone() throws Exception {
        SnsHosts.install(activity, "com.tencent.mobileqq");
        setUpSdk();
        // Sends checkToken without waiting, so its task is still running when thirdLogin starts.
        activity.getFlutterEngine().getDartExecutor().handleMessageFromDart(P + "SnsAuthHostApi.checkToken",
                StandardMessageCodec.INSTANCE.encodeMessage(null), reply -> { });
        assertNull(call("SnsAuthHostApi.thirdLogin", map("type", "qq"))); // checkToken answers after this
        SnsHosts.qqLogin(activity);
        // The QQ login still succeeds although checkToken's task ended in between.
        assertEquals(true, result(lastReply()).get("success"));
    }

    @Test
    public void wechatShareKeepsItsActivityWhenAnotherIsDestroyed() throws Exception {
        SnsHosts.install(activity, "com.tencent.mm");
        setUpSdk();
        // A share handler built and initialised directly with the test activity, bypassing Pigeon.
        WxShareBase.WxSessionShare handler = new WxShareBase.WxSessionShare();
        handler.init(activity, SnsPigeonMessages.SdkConfigBean.fromMap(config()));
        // Another activity is created and destroyed after init; the share below must still start
        // from the first activity.
        Robolectric.buildActivity(Activity.class).setup().destroy();
        ShareBean bean = new ShareBean();
        bean.setPlatform("weixin");
        bean.setShareType("image");
        bean.setImgLocalPath(imageFile(Bitmap.CompressFormat.JPEG));
        boolean[] done = {false};
        // The callback sets done once the background step ends; the loop polls for about 3 s.
        handler.share(bean, platform -> done[0] = true);
        for (int i = 0; i < 300 && !done[0]; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done[0]);
        Intent toWechat = started();
        assertNotNull(toWechat);
        WXMediaMessage message = new SendMessageToWX.Req(toWechat.getExtras()).message;
        assertTrue(((WXImageObject) message.mediaObject).imagePath.endsWith(".jpg"));
        // thumbData is set, so a thumbnail was made from the image.
        assertNotNull(message.thumbData);
    }

    @Test
    public void copyFileReportsAFailedFinalWrite() throws Exception {
        String png = imageFile(Bitmap.CompressFormat.PNG);
        // A normal copy into the cache dir returns true.
        assertTrue(FileUtils.copyFile(png, new File(app.getCacheDir(), "copy.png").getPath()));
        assertFalse(FileUtils.copyFile(png, "/dev/full")); // the device is full: the buffered tail cannot be written
    }
}
