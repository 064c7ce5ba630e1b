// Stand-in for the URS OAuth add-on: the WeChat login config.
package com.netease.oauth.expose;

public class WXAuthConfig extends AuthConfig {
    public WXAuthConfig(String appId, String appSecret) {
        super(appId, appSecret);
    }

    @Override
    public AuthChannel getChannel() {
        return AuthChannel.WEIXIN;
    }
}
