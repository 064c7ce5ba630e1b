// Stand-in for the URS sign-in SDK: options of a password login.
package com.netease.loginapi.expose.vo;

public class LoginOptions {
    public enum AccountType { EMAIL }

    public LoginOptions(AccountType accountType) {
    }
}
