// Stand-in for the URS sign-in SDK: error data asking the user to text unlockCode to number.
package com.netease.loginapi.expose.vo;

public class SmsUnlockCode {
    private final String number;
    private final String unlockCode;

    public SmsUnlockCode(String number, String unlockCode) {
        this.number = number;
        this.unlockCode = unlockCode;
    }

    public String getNumber() {
        return number;
    }

    public String getUnlockCode() {
        return unlockCode;
    }

    @Override
    public String toString() {
        return "send " + unlockCode + " to " + number;
    }
}
