// Stand-in for the URS OAuth add-on: the WeChat open id and access token of a third-party login.
package com.netease.oauth.tencent;

public class WechatAccessToken {
    private final String openId;
    private final String accessToken;

    public WechatAccessToken(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
