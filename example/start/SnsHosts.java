package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.netease.newsappf.wxapi.WXEntryActivity;
import com.tencent.connect.common.AssistActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.PrintStream;
import java.lang.reflect.Field;

/**
 * Plays the other apps of the login and share jobs on the device:
 *   sns install <package>                 (e.g. com.tencent.mm, com.tencent.mobileqq: the app is installed; WeChat's
 *                                          provider takes mini-program launches and prints what it got)
 *   sns wechat {"resp":"share"|"auth","errCode":0,"code":"c1"}   (WeChat answers through WXEntryActivity;
 *                                          an auth answer carries the state of the last login request WeChat got)
 *   sns qq                                (the QQ app finishes the pending QQ login; its result goes to the activity)
 */
public final class SnsHosts {
    private static String wechatAuthState;
    private static PrintStream out = System.out;

    public static void handle(Activity main, String[] p, PrintStream out) throws Exception {
        SnsHosts.out = out;
        switch (p[1]) {
            case "install": install(main, p[2]); break;
            case "wechat": wechat(main, new JSONObject(p.length > 2 ? p[2] : "{}")); break;
            case "qq": qqLogin(main); break;
            default: throw new IllegalArgumentException("sns install|wechat|qq");
        }
    }

    /** Installs a package; WeChat gets the signature its SDK checks for, its launcher screen and its provider. */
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
        if (pkg.equals("com.tencent.mm")) {
            ComponentName launcher = new ComponentName(pkg, pkg + ".ui.LauncherUI");
            shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);
            Robolectric.setupContentProvider(WechatProvider.class, "com.tencent.mm.sdk.comm.provider");
        }
    }

    /** Starts WXEntryActivity with an answer as WeChat sends it (its token extra and checksum). */
    public static void wechat(Activity main, JSONObject json) throws Exception {
        BaseResp resp;
        if (json.optString("resp", "share").equals("auth")) {
            for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedActivity()) != null; ) {
                started(i);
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

    /** Keeps the state of a login request the app sent to WeChat. */
    public static void started(Intent i) {
        if (i.hasExtra("_wxapi_sendauth_req_state")) wechatAuthState = i.getStringExtra("_wxapi_sendauth_req_state");
    }

    /** WeChat's provider: takes a mini-program launch (the answer's cursor means WeChat got it). */
    public static class WechatProvider extends ContentProvider {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (!uri.getPath().equals("/launchWXMiniprogram")) return null;
            out.println("wechat launchWXMiniprogram: app id " + args[0] + ", user name " + args[1] + ", path " + args[2] + ", type " + args[3]);
            return new MatrixCursor(new String[0]);
        }

        @Override public boolean onCreate() {
            return true;
        }

        @Override public String getType(Uri uri) {
            return null;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Runs the QQ login screen the app opened for a result and hands its result back to the activity. */
    public static Intent qqLogin(Activity main) {
        ShadowActivity.IntentForResult toQq = shadowOf(main).getNextStartedActivityForResult();
        ShadowActivity qq = shadowOf(Robolectric.buildActivity(AssistActivity.class, toQq.intent).setup().get());
        shadowOf(main).receiveResult(toQq.intent, qq.getResultCode(), qq.getResultIntent());
        return qq.getResultIntent();
    }
}
