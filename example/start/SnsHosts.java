package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.netease.newsappf.wxapi.WXEntryActivity;
import com.tencent.connect.common.AssistActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/**
 * Plays the other apps of the login and share jobs on the device:
 *   sns install <package>                 (e.g. com.tencent.mm, com.tencent.mobileqq: the app is installed)
 *   sns wechat {"resp":"share"|"auth","errCode":0,"code":"c1"}   (WeChat answers through WXEntryActivity;
 *                                          an auth answer carries the state of the last login request WeChat got)
 *   sns qq                                (the QQ app finishes the pending QQ login; its result goes to the activity)
 */
public final class SnsHosts {
    private static String wechatAuthState;

    public static void handle(Activity main, String[] p) throws Exception {
        switch (p[1]) {
            case "install": install(main, p[2]); break;
            case "wechat": wechat(main, new JSONObject(p.length > 2 ? p[2] : "{}")); break;
            case "qq": qqLogin(main); break;
            default: throw new IllegalArgumentException("sns install|wechat|qq");
        }
    }

    /** Installs a package; WeChat gets the signature its SDK checks for. */
    public static void install(Activity main, String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        if (pkg.equals("com.tencent.mm")) {
            Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            sig.setAccessible(true);
            info.signatures = new Signature[]{new Signature((String) sig.get(null))};
        }
        shadowOf(main.getPackageManager()).installPackage(info);
    }

    /** Starts WXEntryActivity with an answer as WeChat sends it (its token extra and checksum). */
    public static void wechat(Activity main, JSONObject json) throws Exception {
        BaseResp resp;
        if (json.optString("resp", "share").equals("auth")) {
            for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.hasExtra("_wxapi_sendauth_req_state")) wechatAuthState = i.getStringExtra("_wxapi_sendauth_req_state");
            }
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = json.optString("code", "code1");
            auth.state = wechatAuthState;
            resp = auth;
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.errCode = json.optInt("errCode", BaseResp.ErrCode.ERR_OK);
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        int version = 0x28000000;
        Intent intent = new Intent(main, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", version).putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", (byte[]) Class.forName("com.tencent.mm.opensdk.channel.a.a")
                        .getMethod("a", String.class, int.class, String.class).invoke(null, content, version, pkg));
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    /** Runs the QQ login screen the app opened for a result and hands its result back to the activity. */
    public static Intent qqLogin(Activity main) {
        ShadowActivity.IntentForResult toQq = shadowOf(main).getNextStartedActivityForResult();
        ShadowActivity qq = shadowOf(Robolectric.buildActivity(AssistActivity.class, toQq.intent).setup().get());
        shadowOf(main).receiveResult(toQq.intent, qq.getResultCode(), qq.getResultIntent());
        return qq.getResultIntent();
    }
}
