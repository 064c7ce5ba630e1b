// Stand-in for the URS sign-in SDK: a mailbox account signed in by password.
package com.netease.loginapi.expose.vo;

public class URSMailAccount extends URSAccount {
    private final String username;

    public URSMailAccount(String username, String ssn, String token) {
        super(null, ssn, token);
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
