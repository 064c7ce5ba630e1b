// Stand-in for the URS OAuth add-on: the QQ-UnionId login config.
package com.netease.oauth.expose;

public class QQUnionIdAuthConfig extends AuthConfig {
    public QQUnionIdAuthConfig(String appId, String appSecret) {
        super(appId, appSecret);
    }

    @Override
    public AuthChannel getChannel() {
        return AuthChannel.QQ_UNIONID;
    }
}
