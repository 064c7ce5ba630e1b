// Stand-in for the URS OAuth add-on: the QQ-OpenId login config.
package com.netease.oauth.expose;

public class QQAuthConfig extends AuthConfig {
    public QQAuthConfig(String appId, String appSecret) {
        super(appId, appSecret);
    }

    @Override
    public AuthChannel getChannel() {
        return AuthChannel.QQ;
    }
}
