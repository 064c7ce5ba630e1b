// Stand-in for the Huawei HMS 2.x token result: only the return code; the token itself reaches the
// app's PushReceiver.
package com.huawei.hms.support.api.push;

public class TokenResult {

    public static class TokenResp {
        private final int retCode;

        TokenResp(int retCode) {
            this.retCode = retCode;
        }

        public int getRetCode() {
            return retCode;
        }
    }

    private final TokenResp tokenRes;

    TokenResult(int retCode) {
        tokenRes = new TokenResp(retCode);
    }

    public TokenResp getTokenRes() {
        return tokenRes;
    }
}
