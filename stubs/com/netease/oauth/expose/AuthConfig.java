// Stand-in for the URS OAuth add-on: one third-party platform's app id and secret.
package com.netease.oauth.expose;

public abstract class AuthConfig {
    public enum AuthChannel { UNKNOWN, QQ, QQ_UNIONID, WEIXIN }

    public final String appId;
    public final String appSecret;

    protected AuthConfig(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public abstract AuthChannel getChannel();
}
