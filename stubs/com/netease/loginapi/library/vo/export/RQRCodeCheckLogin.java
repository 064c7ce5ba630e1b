// Stand-in for the URS sign-in SDK: the answer to a QR-code login check (code; on 200/201 the message is the session key).
package com.netease.loginapi.library.vo.export;

public class RQRCodeCheckLogin {
    private final int code;
    private final String message;

    public RQRCodeCheckLogin(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
