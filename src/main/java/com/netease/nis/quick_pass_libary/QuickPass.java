/*
 * Obtains an operator-issued token for a mobile number. getMobileToken checks the input and
 * network type, marks a request as in flight, starts one timeout timer and calls a pre-check
 * service whose reply names the operator. requestOperatorToken then fetches the token through the
 * operator SDK for type 2, or otherwise by HTTP GET, forced over mobile data when Wi-Fi is also
 * on. Results pass back through TimedCallback, which reports timing, and RequestCallback, which
 * notifies the status listener, encrypts a successful token and clears the in-flight flag. Each
 * callback captures the timer that is current when it is created, so replies that arrive after a
 * timeout or a newer request are dropped.
 */
package com.netease.nis.quick_pass_libary;

import android.content.Context;
import android.text.TextUtils;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.LoginCallback;
import com.netease.nis.quick_pass_libary.utils.HttpUtil;
import com.netease.nis.quick_pass_libary.utils.QuickPassUtils;
import com.netease.nis.quick_pass_libary.utils.urs.ErrorCode;
import com.netease.nis.quick_pass_libary.utils.urs.UrsConfig;
import com.netease.nis.quick_pass_libary.utils.urs.UrsReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickPass implements ErrorCode {

    /**
     * Passed as the cause where there is no exception, so notifyFailure appends nothing to the
     * message.
     */
    private static final Throwable noCause = null;

    public static boolean debugMode = false;

    /**
     * Replaced by startTimeout for each request; callbacks keep the value that was current when
     * they were created and compare it in isLate.
     */
    private volatile Timer timeoutTimer;

    private AuthnHelper cmccAuthSdk;
    /**
     * True when mobile data and Wi-Fi are both on, and then non-type-2 operator requests go
     * through requestByMobileNet. It is reset at the start of each getMobileToken.
     */
    private volatile boolean mobileWithWifi = false;
    private StatusListener statusListener;
    /**
     * Read when startTimeout schedules, so setTimeout applies from the next request on. It bounds
     * the whole pre-check plus token chain and defaults to 10 seconds.
     */
    private int timeoutMillis = 10000;
    /**
     * Set by the timer task. Late callbacks check it, and whether their request's timer is still
     * the current one, and drop their result, so the caller hears only the -5 timeout.
     */
    private volatile boolean timedOut = false;
    /**
     * Set just before the timer starts and cleared by RequestCallback on either outcome; while it
     * is set, getMobileToken returns without any callback.
     */
    private volatile boolean requesting = false;
    private Context appContext;


    public QuickPass(Context context) {
        this.cmccAuthSdk = AuthnHelper.getInstance(context.getApplicationContext());
        this.appContext = context.getApplicationContext();
    }

    /**
     * Wraps the operator token with the device IMSI and IMEI in a JSON object and encrypts its
     * text. A failure while filling the object is ignored, and the object is encrypted as far as
     * it was filled.
     */
    private String buildEncryptedToken(Context context, String cmccToken) {
        JSONObject token = new JSONObject();
        try {
            token.put("accessToken", cmccToken);
            token.put("imsi", QuickPassUtils.getImsi(context));
            token.put("imei", QuickPassUtils.getImei(context));
        } catch (Exception ignore) {

        }
        return QuickPassUtils.encrypt(token.toString());
    }

    private void reportResult(int code, String msg) {
        if (this.statusListener != null) {
            this.statusListener.onResult(code, msg);
        }
    }

    private void reportStage(StatusListener.Stage stage) {
        if (this.statusListener != null) {
            this.statusListener.onStage(stage);
        }
    }

    /**
     * Operator details parsed from the pre-check reply: type ot, url and an optional token. appKey
     * and appId are read only for type 2, and a missing one throws JSONException, which
     * requestPreCheck turns into a REQUEST_FAILED error.
     */
    class OperatorInfo {
        private int operatorType;
        private String operatorUrl;
        private String appKey;
        private String appId;
        private String token;

        public OperatorInfo(JSONObject j) throws JSONException {
            operatorType = j.getInt("ot");
            operatorUrl = j.getString("url");
            token = j.optString("token");
            if (operatorType == 2) {
                appKey = j.getString("appKey");
                appId = j.getString("appId");
            }
        }

        public boolean isCmcc() {
            return operatorType == 2;
        }

        public boolean isCtcc() {
            return operatorType == 1;
        }

        @Override
        public String toString() {
            return "\n OperatorType:" + operatorType + "\n OperatorUrl:" + operatorUrl + "\n cmKey:" + appKey + "\n cmId:" + appId;
        }
    }

    /**
     * 获取运营商token
     */
    private void requestOperatorToken(final OperatorInfo info, final TokenCallback callback) {
        QuickPassUtils.log("请求token:%s", info.operatorType);
        reportStage(StatusListener.Stage.GET_TOKEN);
        // Type 2 goes through the operator SDK, and any other type, not only 1, takes the HTTP
        // branch.
        if (info.isCmcc()) {//如果是移动
            // Missing credentials end the request here, so the timer is cancelled before the
            // failure is reported.
            if (TextUtils.isEmpty(info.appKey) || TextUtils.isEmpty(info.appId)) {
                cancelTimeout();
                notifyFailure(callback, PARAM_ERROR, "移动key和id参数为空", noCause);
                return;
            }
            cmccAuthSdk.getToken(info.appId, info.appKey, new LoginCallback() {
                // Captured when the callback is created, after startTimeout, so it matches
                // timeoutTimer unless a timeout or a newer request has come in between.
                private final Timer timer = timeoutTimer;

                @Override
                public void onResult(JSONObject result) {
                    if (isLate(timer)) {
                        return;
                    }
                    // Cancelling before any callback runs keeps the timer from firing a second,
                    // timeout error after this result.
                    cancelTimeout();
                    if (result != null) {
                        String token = result.optString("token");
                        if (!TextUtils.isEmpty(token)) {
                            callback.onSuccess(token);
                            return;
                        }
                        // Without a token, the SDK's resultCode and resultDesc are passed on: a
                        // reply holding only a resultCode yields that code with the fixed message,
                        // and an empty reply object yields REQUEST_FAILED.
                        int resultCode = result.optInt("resultCode", REQUEST_FAILED);
                        String resultDesc = result.optString("resultDesc", null);
                        notifyFailure(callback, resultCode, resultDesc != null ? resultDesc : "Get CMCC token failed", noCause);
                        return;
                    }
                    notifyFailure(callback, REQUEST_FAILED, "Get CMCC token failed", noCause);
                }
            });
        } else {//如果是联通/电信
            // When Wi-Fi is also on, the same GET is sent through requestByMobileNet instead.
            if (this.mobileWithWifi) {
                this.requestByMobileNet(info, callback);
                return;
            }
            HttpUtil.doGetRequest(info.operatorUrl, new OperatorTokenCallback(info, callback));
        }
    }

    /**
     * Stops the current request's timer and drops its pending task. It does nothing before the
     * first request, and on a timer the timeout task already cancelled it has no further effect.
     */
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
    }

    /**
     * True for a reply whose request has timed out, or was followed by a newer request.
     */
    private boolean isLate(Timer timer) {
        return timedOut || timer != timeoutTimer;
    }

    /**
     * Handles the HTTP token reply for operators other than type 2. Type 1 hands over the reply's
     * data field, and any other type hands over the whole reply JSON, encrypted. A result other
     * than 0 becomes an error with that code, and unparsable text becomes REQUEST_FAILED with the
     * exception appended.
     */
    class OperatorTokenCallback implements HttpUtil.HttpCallback {

        private OperatorInfo operatorInfo;
        private TokenCallback callback;
        /**
         * Taken at construction, inside the pre-check success handler, so it is the timer started
         * for this request.
         */
        private final Timer timer = timeoutTimer;

        public OperatorTokenCallback(OperatorInfo info, TokenCallback callback) {
            this.operatorInfo = info;
            this.callback = callback;
        }

        @Override
        public void onError(int errorCode, String errorString) {
            if (isLate(timer)) {
                return;
            }
            cancelTimeout();
            QuickPass.this.notifyFailure(callback, errorCode, errorString, noCause);
        }

        @Override
        public void onSuccess(String result) {
            if (isLate(timer)) {
                return;
            }
            cancelTimeout();
            QuickPassUtils.log("getOperatorToken onSuccess:" + result);

            if (this.operatorInfo.isCtcc()) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("result");
                    if (resultCode != 0) {
                        notifyFailure(callback, resultCode, "Get CTCC token failed", noCause);
                        return;
                    }
                    String data = jsonObject.getString("data");
                    callback.onSuccess(data);
                } catch (JSONException e) {
                    notifyFailure(callback, REQUEST_FAILED, "Get CTCC token failed", e);
                }
            } else {//联通
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("result");
                    if (resultCode != 0) {
                        notifyFailure(callback, resultCode, "Get CUCC token failed", noCause);
                        return;
                    }
                    callback.onSuccess(
                            QuickPassUtils.encrypt(jsonObject.toString()));
                } catch (JSONException e) {
                    notifyFailure(callback, REQUEST_FAILED, "Get CUCC token failed", e);
                }
            }

        }
    }

    private void startTimeout(final TokenCallback callback) {
        // Each request gets a new Timer, and timedOut is reset so an earlier timeout does not
        // silence this request; the earlier request's late replies no longer match the timer.
        final Timer timer = timeoutTimer = new Timer();
        timedOut = false;
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Set before cancelling and reporting, so a reply that races the timeout sees it
                // in isLate and stays silent.
                timedOut = true;
                // The task runs on this timer's thread, so the error callback below is also called
                // on that thread.
                timer.cancel();
                if (callback != null) {
                    // This callback is the RequestCallback, not a TimedCallback, so a timeout is
                    // not reported to UrsReporter.
                    callback.onError(TIMEOUT, "请求超时");
                }
            }
        }, timeoutMillis);
    }

    /**
     * Late replies are dropped by their callers, so the caller gets at most one error. Empty text
     * becomes a default message, and a cause is appended, e.g. "Get CTCC token failed
     * org.json.JSONException: ...".
     */
    private void notifyFailure(TokenCallback callback, int code, String msg, Throwable e) {
        if (callback != null) {
            if (TextUtils.isEmpty(msg)) {
                msg = "执行异常";
            }
            if (e != null) {
                msg = msg + " " + e.toString();
            }
            callback.onError(code, msg);
        }
    }

    /**
     * Reached only when mobileWithWifi is set; it sends the same request as the HTTP branch, but
     * through the mobile-network variant.
     */
    private void requestByMobileNet(OperatorInfo info, TokenCallback tokenCallback) {
        HttpUtil.doGetRequestByMobileNet(this.appContext, info.operatorUrl, new OperatorTokenCallback(info, tokenCallback), null);
    }

    /**
     * Sends the number with appId and appKey to the pre-check service, which tells which operator
     * serves it. A result of 201 reports SUCCESS to the status listener and moves on to the
     * operator token without cancelling the timer, so one timeout bounds both steps. Any other
     * result, or an error, ends the request.
     */
    private void requestPreCheck(final String appId, String appKey, final String mobile, final TokenCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("packageName", this.appContext.getPackageName());
        params.put("envType", "1");

        HttpUtil.doUrsGetRequest(UrsConfig.PRE_DATA.getUrl(), appId, appKey, params, new HttpUtil.HttpCallback() {
            // Captured after startTimeout has set the new timer, which is why getMobileToken
            // starts the timer first.
            private final Timer timer = timeoutTimer;

            @Override
            public void onSuccess(String result) {
                if (isLate(timer)) {
                    return;
                }
                QuickPassUtils.log("result:%s", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("result");
                    if (resultCode == 201) {
                        reportResult(SUCCESS, "success");
                        OperatorInfo info = new OperatorInfo(jsonObject);
                        // TimedCallback measures from here, the pre-check reply, to the token
                        // result, and records the network type from mobileWithWifi.
                        requestOperatorToken(info, new TimedCallback(appId, mobile, QuickPass.this.mobileWithWifi
                                ? QuickPassUtils.NetworkType.MOBILE_DATA_AND_WIFI : QuickPassUtils.NetworkType.MOBILE_DATA_ONLY, callback));
                    } else {
                        cancelTimeout();
                        // The whole reply text is used as the error message.
                        notifyFailure(callback, resultCode, result, noCause);
                    }
                } catch (Exception e) {
                    cancelTimeout();
                    notifyFailure(callback, REQUEST_FAILED, "Get pre-data failed", e);
                }
            }

            @Override
            public void onError(int errorCode, String errorString) {
                // Logged before the late check, so even dropped errors show in the log.
                QuickPassUtils.log("error:%s", errorString);
                if (isLate(timer)) {
                    return;
                }
                cancelTimeout();
                notifyFailure(callback, errorCode, errorString, noCause);
            }
        }, UrsConfig.ACCOUNT_KEY);
        QuickPassUtils.log("Req urs pre-check..");
    }

    /**
     * Wraps the caller's callback to report each token outcome, with its elapsed time and network
     * type, to UrsReporter. The report runs in finally, so it still happens if the wrapped
     * callback throws.
     */
    class TimedCallback implements TokenCallback {
        private TokenCallback delegate;

        private String appId;
        private String mobile;
        QuickPassUtils.NetworkType networkType;
        volatile long startTime;

        TimedCallback(String appId, String mobile, QuickPassUtils.NetworkType networkType, TokenCallback delegate) {
            this.appId = appId;
            this.mobile = mobile;
            this.networkType = networkType;
            this.startTime = System.currentTimeMillis();
            this.delegate = delegate;
        }

        @Override
        public void onError(int code, String msgLog) {
            try {
                this.delegate.onError(code, msgLog);
            } finally {
                UrsReporter.report(this.appId, this.mobile, System.currentTimeMillis() - this.startTime, false, this.networkType.netType, code, "message:" + msgLog);
            }
        }

        @Override
        public void onSuccess(String token) {
            try {
                this.delegate.onSuccess(token);
            } finally {
                UrsReporter.report(this.appId, this.mobile, System.currentTimeMillis() - this.startTime, true, this.networkType.netType, SUCCESS, "message:success");
            }
        }
    }

    /**
     * UrsConfig.host is static, so this changes the host for every instance.
     */
    public static void setUrsHost(String host) {
        UrsConfig.host = host;
    }

    public void setTimeout(int millis) {
        this.timeoutMillis = millis;
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public interface StatusListener {
        /**
         * 200 : 成功
         * -3 : 参数为空或手机号不合法
         * -4 : 请求或解析失败
         * -5 : 请求超时
         * -6 : 当前网络不支持网关验证
         * 其余为运营商或服务端返回的错误码
         */
        void onResult(int statusCode, String description);

        /**
         * Called with PRE_DATA at the start of getMobileToken, before the input checks, and with
         * GET_TOKEN when the operator token is requested.
         */
        void onStage(Stage stage);

        enum Stage {
            /**
             * 获取预登录信息
             */
            PRE_DATA("preCode", "preTime"),

            /**
             * 获取运营商token
             */
            GET_TOKEN("getACCode", "getACTime"),

            EXCHANGE_TOKEN("CheckACCode", "CheckACTime"),

            ;

            /**
             * Key names paired with each stage for its code and time; the enum only stores them.
             */
            public String codeKey, timeKey;

            Stage(String codeKey, String timeKey) {
                this.codeKey = codeKey;
                this.timeKey = timeKey;
            }
        }
    }

    /**
     * 清除请求执行状态
     */
    private void clearRequesting() {
        this.requesting = false;
    }

    /**
     * Returns silently while another request is in flight. An empty appId or appKey, an invalid
     * number, or a network type of UNKNOWN or MOBILE_WIFI_ONLY fails at once through
     * RequestCallback with no timer started. Any other type goes ahead, with mobileWithWifi true
     * only for MOBILE_DATA_AND_WIFI.
     */
    public void getMobileToken(String appId, String appKey, final String mobile, TokenCallback callback) {
        if (this.requesting) {
            QuickPassUtils.log("Requesting....");
            return;
        }
        reportStage(StatusListener.Stage.PRE_DATA);

        RequestCallback delegate = new RequestCallback(callback);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            notifyFailure(delegate, PARAM_ERROR, "appId或appKey为空", noCause);
            return;
        }
        if (!QuickPassUtils.isValidMobile(mobile)) {
            notifyFailure(delegate, PARAM_ERROR, "输入手机号不合法，请检查后重新输入", noCause);
            return;
        }
        QuickPassUtils.NetworkType networkType = QuickPassUtils.getNetworkType(this.appContext);
        // Reset so that a previous call's Wi-Fi state does not carry over.
        this.mobileWithWifi = false;
        switch (networkType) {
            case UNKNOWN:
                notifyFailure(delegate, NETWORK_NOT_SUPPORTED, "当前网络不支持网关验证", noCause);
                // Network rejections are also reported to UrsReporter, with zero elapsed time
                // because no request was sent.
                UrsReporter.report(appId, mobile, 0L, false, networkType.netType, NETWORK_NOT_SUPPORTED, "Mobile data is off");
                return;
            case MOBILE_WIFI_ONLY:
                notifyFailure(delegate, NETWORK_NOT_SUPPORTED, "当前网络不支持网关验证", noCause);
                UrsReporter.report(appId, mobile, 0L, false, networkType.netType, NETWORK_NOT_SUPPORTED, "Mobile data is off");
                return;

            // No break is needed here: this is the last case, and control goes on to start the
            // request.
            case MOBILE_DATA_AND_WIFI:
                this.mobileWithWifi = true;
        }
        // Set only after every check passes, so early failures leave no in-flight state.
        this.requesting = true;
        startTimeout(delegate);
        requestPreCheck(appId, appKey, mobile, delegate);
    }

    /**
     * 上报结果，结束后清除请求执行状态
     */
    class RequestCallback implements TokenCallback {
        private TokenCallback delegate;

        RequestCallback(TokenCallback callback) {
            this.delegate = callback;
        }

        @Override
        public void onError(int code, String msg) {
            try {
                // The status listener hears the outcome before the caller's callback does.
                reportResult(code, msg);
                if (this.delegate != null) {
                    delegate.onError(code, msg);
                }
            } finally {
                // In finally, so an exception from either callback still frees this instance for
                // the next request.
                clearRequesting();
            }
        }

        @Override
        public void onSuccess(String token) {
            try {
                reportResult(SUCCESS, "success");
                if (this.delegate != null) {
                    // The caller receives the encrypted wrapper from buildEncryptedToken, not the
                    // raw operator token.
                    this.delegate.onSuccess(buildEncryptedToken(QuickPass.this.appContext, token));
                }
            } finally {
                clearRequesting();
            }
        }
    }
}
