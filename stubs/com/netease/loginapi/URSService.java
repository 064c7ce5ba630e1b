// Stand-in for the URS account service behind the sign-in SDK: answers each request from its input on the main
// thread (codes, ids and tokens are random). The SMS it "sends" is written to the log (tag URSService); the
// password accounts are the setting urs.accounts ("mail=password,mail2=password2").
package com.netease.loginapi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.loginapi.expose.OauthToken;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.expose.vo.URSMailAccount;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class URSService implements INELoginAPI {
    /** Error types: a refused request, and the SDK used before createAPI. */
    public static final int TYPE_SERVICE = 1, TYPE_SDK = 0x20000000;
    private static final int MAX_SENDS = 5;
    private static final String UNLOCK_NUMBER = "10690163";
    /**
     * In this stub, sent codes and send counts live only in this process's memory and are lost
     * when it ends, unlike the URS service, which keeps them on its server.
     */
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Integer> sends = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static URSAccount session;
    private final URSAPICallback callback;

    public URSService(URSAPICallback callback) {
        this.callback = callback;
    }

    @Override
    public void requestInitMobApp() {
        if (ready(URSAPI.INIT_MOB_APP)) {
            NEConfig.id = hex(8);
            NEConfig.key = hex(16);
            answer(callback, URSAPI.INIT_MOB_APP, null);
        }
    }

    @Override
    public void aquireSmsCode(String mobile) {
        if (!ready(URSAPI.AQUIRE_SMS_CODE)) return;
        if (mobile == null || !mobile.matches("1[3-9]\\d{9}|\\d{1,4}-\\d{4,15}")) {
            refuse(callback, URSAPI.AQUIRE_SMS_CODE, TYPE_SERVICE, 412, "invalid mobile " + mobile);
            return;
        }
        Integer sent = sends.get(mobile);
        sends.put(mobile, sent == null ? 1 : sent + 1);
        if (sent != null && sent >= MAX_SENDS) {
            refuse(callback, URSAPI.AQUIRE_SMS_CODE, TYPE_SERVICE, 419, new SmsUnlockCode(UNLOCK_NUMBER, hex(3)));
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        Log.i("URSService", "SMS to " + mobile + ": " + code);
        answer(callback, URSAPI.AQUIRE_SMS_CODE, null);
    }

    @Override
    public void vertifySmsCode(String mobile, String code, LoginOptions options) {
        if (!ready(URSAPI.VERTIFY_SMS_CODE)) return;
        String sent = codes.get(mobile);
        if (sent == null) {
            refuse(callback, URSAPI.VERTIFY_SMS_CODE, TYPE_SERVICE, 412, "no code sent to " + mobile);
        } else if (!sent.equals(code)) {
            refuse(callback, URSAPI.VERTIFY_SMS_CODE, TYPE_SERVICE, 413, "wrong code");
        } else {
            codes.remove(mobile);
            sends.remove(mobile);
            session = new URSAccount("m" + mobile.replace("-", "") + "@mobile", hex(8), hex(16));
            answer(callback, URSAPI.VERTIFY_SMS_CODE, session);
        }
    }

    @Override
    public void requestURSLogin(String account, String password, LoginOptions options) {
        if (!ready(URSAPI.MAIL_LOGIN)) return;
        String known = null;
        for (String entry : System.getProperty("urs.accounts", "").split(",")) {
            int eq = entry.indexOf('=');
            if (eq > 0 && entry.substring(0, eq).trim().equals(account)) known = entry.substring(eq + 1);
        }
        if (account == null || !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            refuse(callback, URSAPI.MAIL_LOGIN, TYPE_SERVICE, 420, "invalid account " + account);
        } else if (known == null) {
            refuse(callback, URSAPI.MAIL_LOGIN, TYPE_SERVICE, 420, "no account " + account);
        } else if (!known.equals(password)) {
            refuse(callback, URSAPI.MAIL_LOGIN, TYPE_SERVICE, 460, "wrong password");
        } else {
            session = new URSMailAccount(account, hex(8), hex(16));
            answer(callback, URSAPI.MAIL_LOGIN, session);
        }
    }

    @Override
    public void requestCheckToken() {
        if (!ready(URSAPI.CHECK_TOKEN)) return;
        if (session == null) {
            refuse(callback, URSAPI.CHECK_TOKEN, TYPE_SERVICE, 401, "not logged in");
        } else {
            answer(callback, URSAPI.CHECK_TOKEN, session);
        }
    }

    @Override
    public void requestLogout() {
        if (!ready(URSAPI.LOGOUT)) return;
        if (session == null) {
            refuse(callback, URSAPI.LOGOUT, TYPE_SERVICE, 401, "not logged in");
        } else {
            session = null;
            answer(callback, URSAPI.LOGOUT, null);
        }
    }

    /** Exchanges a third-party open id (and its token object) for a URS session. */
    public static void exchange(URSAPICallback callback, URSAPI api, String openId, Object thirdToken) {
        if (URSdk.context == null) {
            refuse(callback, api, TYPE_SDK, -1, "createAPI not called");
            return;
        }
        session = new URSAccount(null, hex(8), hex(16));
        answer(callback, api, new OauthToken(openId + "@" + api.name().toLowerCase(), session.getToken(), thirdToken));
    }

    private boolean ready(URSAPI api) {
        if (URSdk.context == null) refuse(callback, api, TYPE_SDK, -1, "createAPI not called");
        return URSdk.context != null;
    }

    public static void answer(URSAPICallback callback, URSAPI api, Object data) {
        main.post(() -> {
            if (callback != null) callback.onSuccess(api, data, null);
        });
    }

    /** A global handler of the error's type takes it first; the request's callback gets it otherwise. */
    public static void refuse(URSAPICallback callback, URSAPI api, int type, int code, Object data) {
        main.post(() -> {
            for (URSErrorHandler handler : URSdk.handlers) {
                if (handler.getErrorType() == type && handler.handle(URSdk.context, api, 0, code, data)) return;
            }
            if (callback != null) callback.onError(api, type, code, data, null);
        });
    }

    public static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
