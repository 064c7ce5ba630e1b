// Stand-in for the URS OAuth add-on: the QQ open id and access token of a third-party login.
package com.netease.oauth.tencent;

public class QQOauthAccessToken {
    private final String openId;
    private final String accessToken;

    public QQOauthAccessToken(String openId, String accessToken) {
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
