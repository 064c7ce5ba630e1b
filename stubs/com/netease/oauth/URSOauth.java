// Stand-in for the URS OAuth add-on: third-party login through WeChat (SendAuth through the WeChat API, answered
// in WXAuthHandleActivity) or QQ (the QQ SDK's login, answered through onActivityResult); the third-party token is
// then exchanged for a URS session by URSService.
package com.netease.oauth;

import android.app.Activity;
import android.content.Intent;

import com.netease.loginapi.URSService;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.oauth.expose.AuthConfig;
import com.netease.oauth.tencent.QQOauthAccessToken;
import com.netease.oauth.tencent.WechatAccessToken;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.EnumMap;
import java.util.Map;

public class URSOauth {
    private static final URSOauth INSTANCE = new URSOauth();
    private final Map<AuthConfig.AuthChannel, AuthConfig> configs = new EnumMap<>(AuthConfig.AuthChannel.class);
    private URSAPICallback callback;
    private URSAPI api;
    private String wxState;
    private Tencent tencent;

    public static void setup(AuthConfig... authConfigs) {
        INSTANCE.configs.clear();
        for (AuthConfig config : authConfigs) {
            INSTANCE.configs.put(config.getChannel(), config);
        }
    }

    public static URSOauth obtain() {
        return INSTANCE;
    }

    String wxAppId() {
        AuthConfig config = configs.get(AuthConfig.AuthChannel.WEIXIN);
        return config == null ? null : config.appId;
    }

    public void authorize(Activity activity, AuthConfig.AuthChannel channel, URSAPICallback callback) {
        AuthConfig config = configs.get(channel);
        if (config == null) {
            throw new IllegalStateException("no auth config for " + channel);
        }
        this.callback = callback;
        if (channel == AuthConfig.AuthChannel.WEIXIN) {
            api = URSAPI.AUTH_WX;
            IWXAPI wx = WXAPIFactory.createWXAPI(activity, config.appId, true);
            wx.registerApp(config.appId);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = wxState = URSService.hex(8);
            if (!wx.sendReq(req)) {
                URSService.refuse(callback, api, URSService.TYPE_SERVICE, -1, "WeChat did not take the request");
            }
        } else {
            api = channel == AuthConfig.AuthChannel.QQ ? URSAPI.AUTH_QQ : URSAPI.AUTH_QQ_UNIONID;
            tencent = Tencent.createInstance(config.appId, activity.getApplicationContext());
            tencent.login(activity, "all", qqListener);
        }
    }

    public void onActivityResult(AuthConfig.AuthChannel channel, int requestCode, int resultCode, Intent data) {
        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /** WeChat's login answer: the code is exchanged (with the app secret) for the user's open id and a token. */
    void onWxResp(SendAuth.Resp resp) {
        if (api != URSAPI.AUTH_WX) return;
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            URSService.refuse(callback, api, URSService.TYPE_SERVICE, resp.errCode, resp.errStr);
        } else if (resp.state == null || !resp.state.equals(wxState) || resp.code == null) {
            URSService.refuse(callback, api, URSService.TYPE_SERVICE, -1, "state or code invalid");
        } else {
            // WeChat turns a login code into an open id and token through a request to its server;
            // this stub makes the open id locally from a SHA-256 of the app secret and code, and
            // the token is random hex.
            String openId = "o" + digest(configs.get(AuthConfig.AuthChannel.WEIXIN).appSecret + resp.code);
            URSService.exchange(callback, api, openId, new WechatAccessToken(openId, URSService.hex(16)));
        }
        api = null;
    }

    private final IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            JSONObject json = (JSONObject) o;
            String openId = json.optString("openid");
            URSService.exchange(callback, api, openId, new QQOauthAccessToken(openId, json.optString("access_token")));
            tencent = null;
        }

        @Override
        public void onError(UiError uiError) {
            URSService.refuse(callback, api, URSService.TYPE_SERVICE, uiError.errorCode, uiError.errorMessage);
            tencent = null;
        }

        @Override
        public void onCancel() {
            URSService.refuse(callback, api, URSService.TYPE_SERVICE, -2, "cancel");
            tencent = null;
        }
    };

    private static String digest(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < 12; i++) s.append(String.format("%02x", d[i]));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
