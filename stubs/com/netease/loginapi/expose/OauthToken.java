// Stand-in for the URS sign-in SDK: the URS session got for a third-party token.
package com.netease.loginapi.expose;

public class OauthToken {
    private final String username;
    private final String token;
    private final Object oauthTokenObject;

    public OauthToken(String username, String token, Object oauthTokenObject) {
        this.username = username;
        this.token = token;
        this.oauthTokenObject = oauthTokenObject;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public Object getOauthTokenObject() {
        return oauthTokenObject;
    }
}
