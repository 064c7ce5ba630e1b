// Stand-in for the URS sign-in SDK: the requests (the SDK's own spellings kept). Each answers once on its callback.
package com.netease.loginapi;

import com.netease.loginapi.expose.vo.LoginOptions;

public interface INELoginAPI {
    void requestInitMobApp();

    void requestCheckToken();

    void requestURSLogin(String account, String password, LoginOptions options);

    void aquireSmsCode(String mobile);

    void vertifySmsCode(String mobile, String code, LoginOptions options);

    void requestLogout();
}
