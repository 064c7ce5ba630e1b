/*
 * Runs one token request at a time and reports how it ends. getToken checks the app id, app key
 * and network, builds a shared Bundle of request parameters, and then either reports an error at
 * once or starts a background thread that runs requestToken. Each outcome, including an uncaught
 * exception on that thread, goes to reportLogin. reportLogin hands the first result to the stored
 * LoginCallback, sets the idle flag back so a new getToken can start, and uploads a log entry. The
 * idle flag, params and callback are instance state shared by the calling thread, the login thread
 * and the request callback.
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmic.sso.sdk.SdkSettings;
import com.cmic.sso.sdk.log.LogEntry;
import com.cmic.sso.sdk.log.LogUploader;
import com.cmic.sso.sdk.util.CommonUtils;
import com.cmic.sso.sdk.util.Logger;
import com.cmic.sso.sdk.util.SimInfo;
import com.cmic.sso.sdk.util.TelephonyUtils;
import com.cmic.sso.sdk.util.TimeUtils;

import org.json.JSONObject;

public class AuthnHelper {
    /**
     * False from the moment getToken accepts a request until reportLogin delivers its result;
     * getToken refuses new calls while it is false.
     */
    private volatile boolean idle = true;
    /**
     * Replaced by each accepted getToken and read later on the login thread, so it must be filled
     * before the thread starts.
     */
    private Bundle params;
    private Context context;
    private static AuthnHelper instance;
    private Thread loginThread;
    /**
     * Set by getToken and taken back to null by reportLogin before it is invoked.
     */
    public LoginCallback callback;
    public static String sdkVersion = "mobile_verification_android_5.1.3.180315";

    /**
     * 获取实例
     */
    public static AuthnHelper getInstance(Context context) {
        // The singleton is created once, so only the context passed on the first call is kept;
        // later context arguments are ignored.
        if (instance == null) {
            synchronized (AuthnHelper.class) {
                if (instance == null) {
                    instance = new AuthnHelper(context);
                }
            }
        }
        return instance;
    }

    // 获取context 并且保存
    private AuthnHelper(Context context) {
        // The application context is kept so the static singleton does not hold on to the caller's
        // Activity or Service.
        this.context = context.getApplicationContext();
    }

    // 初始化参数
    private void putAuthParams() {
        // Adds networktype, a code from 0 to 3, to params. authtype becomes "0" when no IMSI is
        // found, or "3" when an IMSI exists and the code is 1 or 3. Any other case leaves authtype
        // unset. params must already be non-null.
        int networkType = TelephonyUtils.getActiveNetworkType(context);
        params.putInt("networktype", networkType);
        String imsi = SimInfo.getInstance(context).getImsi();
        if (TextUtils.isEmpty(imsi)) {
            params.putString("authtype", "0");
        } else if (networkType == 1 || networkType == 3) {
            params.putString("authtype", "3");
        }
    }

    /**
     * 汇报登录信息
     *
     * @param bundle:参数
     * @param json:参数
     */
    private synchronized void reportLogin(final String resultCode, final String resultMsg, final Bundle bundle, final JSONObject json) {

        // Only the first report after getToken reaches the callback. It is cleared before idle is
        // set back and it is called, so a getToken made from it keeps its own; any later report
        // only uploads a log.
        if (!idle) {
            LoginCallback cb = callback;
            callback = null;
            // 赋值空闲状态
            idle = true;
            // 如果有LoginCallback，则使用LoginCallback
            if (cb != null) {
                // logintype 3 passes the JSON through unchanged; getToken sets logintype 0, so its
                // results are wrapped by ResultBuilder.
                if (bundle.getInt("logintype", -1) == 3) {
                    // 执行登录回调
                    cb.onResult(json);
                } else {
                    // 执行登录回调
                    cb.onResult(ResultBuilder.build(resultCode, resultMsg, bundle, json));
                }
            }
        }
        // Always attached as an empty object.
        JSONObject extra = new JSONObject();
        LogEntry entry = new LogEntry();
        entry.setImei(SimInfo.getInstance(context).getImei());
        entry.setNetworkType("" + TelephonyUtils.getActiveNetworkType(context));
        if (bundle != null) {
            entry.setLoginMethod(bundle.getString("loginMethod", ""));
            // The interface type is filled from the same loginMethod key as the login method.
            entry.setInterfaceType(bundle.getString("loginMethod", ""));
            entry.setAppId(bundle.getString("appid", ""));
            entry.setResult(ResultBuilder.build(resultCode, resultMsg, bundle, json));
            entry.setTraceId(bundle.getString("traceId"));
        } else {
            entry.setLoginMethod("");
            entry.setAppId("");
            entry.setResult(json);
        }

        entry.setOperatorType("" + TelephonyUtils.getNetworkType(context));
        entry.setModel(TelephonyUtils.getModel());
        entry.setOsVersion(TelephonyUtils.getOsVersion());
        entry.setExtra(extra);
        entry.setStartTime(bundle.getString("starttime"));
        entry.setSdkVersion(sdkVersion);
        // Taken after the callback above has returned, so the logged end time includes the time
        // the callback ran.
        entry.setEndTime(TimeUtils.getCurrentTime());
        Logger.info("AuthnHelper", "登录日志" + entry.toJson());
        // Runs while reportLogin's instance lock is still held.
        new LogUploader().upload(context, entry.toJson());
    }

    private void requestToken() {
        // The completion callback wraps the raw result with ResultBuilder before reportLogin,
        // which for logintype other than 3 builds a result from it again.
        new TokenRequest(context).request("3",params,
                new RequestCallback() {

                    @Override
                    public void onComplete(String resultCode, String resultMsg, Bundle result, JSONObject json) {
                        // Reports the request's own result Bundle rather than params, so the log
                        // takes its appid, traceId and start time from that Bundle.
                        reportLogin(resultCode, resultMsg, result, ResultBuilder.build(resultCode, resultMsg, result, json));

                    }
                });
    }

    /**
     * @param appId   ：应用appid
     * @param appKey  ：appkey
     * @param callback
     */
    public void getToken(final String appId, final String appKey, LoginCallback callback) {
        Logger.debug("AuthnHelper", "入参:appId : " + appId);
        // idle is checked and set in one locked block, so two concurrent callers cannot both get
        // past it. A null callback returns without marking the helper busy.
        synchronized (AuthnHelper.class) {
            if (!idle) {
                Logger.error("AuthnHelper", "请等待上次请求完成", null);
                return;
            }
            if (callback == null)
                return;
            idle = false;
        }

        // 检查网络
        int networkType = TelephonyUtils.getActiveNetworkType(context);
        // 把回调保存到成员变量里
        this.callback = callback;
        // 初始化参数
        params = new Bundle();
        // Cleared for each accepted request.
        SdkSettings.requestFinished = false;
        params.putString("traceId", CommonUtils.generateTraceId());
        params.putString("appkey", appKey);
        params.putString("appid", appId);
        params.putInt("logintype", 0);
        params.putString("loginMethod", "getTokenImp");
        params.putString("starttime", TimeUtils.getCurrentTime());
        // A null or whitespace-only value counts as empty; for example "  " trims to "" and is
        // reported as 102203.
        String trimmedAppId = appId == null ? "" : appId.trim();
        String trimmedAppKey = appKey == null ? "" : appKey.trim();
        if (TextUtils.isEmpty(trimmedAppId)) {
            // Each early exit goes through reportLogin on the caller's thread, which invokes the
            // callback there and sets idle back to true.
            reportLogin("102203", "appId 不能为空", params,
                    ResultBuilder.build("102203", "appId 不能为空", params, null));
            return;
        }
        if (TextUtils.isEmpty(trimmedAppKey)) {
            reportLogin("102203", "appkey不能为空", params,
                    ResultBuilder.build("102203", "appkey不能为空", params, null));
            return;
        }
        // The codes come from getActiveNetworkType: 0 means no usable connection and 2 means Wi-Fi
        // without mobile data, so only 1 and 3 go on to the network request.
        if (networkType == 0) {
            reportLogin("102101", "未检测到网络", params,
                    ResultBuilder.build("102101", "未检测到网络", params, null));
            return;
        }
        if (networkType == 2) {
            reportLogin("102103", "无数据网络", params,
                    ResultBuilder.build("102103", "无数据网络", params, null));
            return;
        }
        // 开线程执行登录
        loginThread = new Thread() {
            // The request runs off the caller's thread; its result arrives through reportLogin on
            // this thread.
            public void run() {
                // 执行登录方法
                requestToken();
            }
        };
        // 如果出现异常
        loginThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // 上报错误
                putAuthParams();
                // putAuthParams first adds networktype and authtype to params, so the 200025
                // result and its log carry them.
                reportLogin("200025", "发生未知错误", params,
                        ResultBuilder.build("200025", "发生未知错误", params, null));
                Logger.error("AuthnHelper", "have exception", ex);
            }
        });
        // Returns at once; the callback is invoked later from the login thread.
        loginThread.start();
    }
}
