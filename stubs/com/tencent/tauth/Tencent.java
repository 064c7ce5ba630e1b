// Stand-in for the QQ SDK (not served). It plays the QQ app: a share is checked as QQ would check it and answered
// on the main thread; a login opens AssistActivity for a result, which onActivityResultData turns into the answer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.common.AssistActivity;

import org.json.JSONObject;

import java.io.File;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * Unlike the QQ SDK, which hands a share to the QQ app, this only checks the bundle (an image
     * file for req_type 5, else title and targetUrl) and posts the answer, sending nothing.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String image = params.getString("imageLocalUrl");
        String error = params.getInt("req_type", 1) == 5
                ? (TextUtils.isEmpty(image) || !new File(image).exists() ? "imageLocalUrl missing" : null)
                : (TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))
                        ? "title or targetUrl missing" : null);
        answer(listener, error);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))
                ? "title or targetUrl missing" : null);
    }

    private void answer(IUiListener listener, String paramError) {
        String error = !installed() ? "QQ not installed" : TextUtils.isEmpty(appId) ? "appId missing" : paramError;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                listener.onError(new UiError(-6, error, null));
            } else {
                listener.onComplete(new JSONObject());
            }
        });
    }

    private boolean installed() {
        for (String pkg : new String[]{"com.tencent.mobileqq", "com.tencent.minihd.qq"}) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * The QQ SDK logs in through the QQ app or a web page; here AssistActivity invents the open id
     * and token, and 0 is always returned.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent(activity, AssistActivity.class)
                .putExtra("appid", appId).putExtra("scope", scope), REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.getIntExtra("ret", -1) != 0) {
            listener.onError(new UiError(data.getIntExtra("ret", -1), data.getStringExtra("msg"), null));
        } else {
            try {
                listener.onComplete(new JSONObject().put("ret", 0).put("openid", data.getStringExtra("openid"))
                        .put("access_token", data.getStringExtra("access_token"))
                        .put("expires_in", data.getLongExtra("expires_in", 0)));
            } catch (Exception e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        }
        return true;
    }
}
