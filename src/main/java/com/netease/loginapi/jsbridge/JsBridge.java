/*
 * Links a WebView page to native code through a JSON-RPC style exchange. inject runs a script read
 * from assets in the page. The page calls native code by navigating to dispatch-prefixed URLs;
 * handleUrl recognises these, decodes them and forwards them as InvokeMessage to the bound
 * Handler. Native replies and events go back as javascript: URLs calling window.jsonRPC functions.
 * bind must come before inject or any send, because evaluateJs and dispatchInvoke do nothing while
 * webView or handler is null; release clears both.
 */
package com.netease.loginapi.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.loginapi.NELog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    /**
     * The remainder of the URL after this prefix is encoded JSON that DataDecoder turns back into
     * text.
     */
    private static final String DISPATCH_PREFIX = "yixinjsbridge://dispatch/";

    private static final String ASSET_PATH = "jsbridge/jsbridge.js";

    public static interface MessageCodes {
        public static final int MSG_DISPATCH = 1000;
    }

    private static final String logTag = "c";

    private Handler handler;

    private WebView webView;

    /**
     * Cached after the first read; an empty result is read again on the next inject.
     */
    private String jsBridgeScript;

    private JsBridge() {
        // forbid to call
    }

    public static JsBridge create() {
        return new JsBridge();
    }

    /**
     * Silently dropped when no handler is bound.
     */
    private void dispatchInvoke(int id, String method, String params) {
        Message msg = Message.obtain();
        msg.what = MessageCodes.MSG_DISPATCH;
        msg.obj = new InvokeMessage(id, method, params);

        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Lines are joined without separators, so a // comment in the asset would swallow all code
     * after it. On a read error it returns whatever was read, possibly empty.
     */
    private static String readBridgeScript(Context context) {
        StringBuffer sb = new StringBuffer();

        try {
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(context.getResources().getAssets().open(ASSET_PATH)));
            String line;

            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
        } catch (Exception e) {
            NELog.e(logTag, NELog.stackWriter(e));
        }

        return sb.toString();
    }

    private void onScriptInjected() {

    }

    private void handleDispatchUrl(String url) {
        // method, params and jsonrpc must be string fields; if one is missing, getString throws,
        // the error is logged and invokeFinish is not called.
        String urlData = url.substring(DISPATCH_PREFIX.length());
        urlData = new String(DataDecoder.decode(urlData));

        try {
            JSONObject dispatchData = new JSONObject(urlData);
            String method = dispatchData.getString("method");
            String params = dispatchData.getString("params");

            // Only version "2.0" is dispatched, with id defaulting to -1, but invokeFinish runs
            // either way.
            if ("2.0".equals(dispatchData.getString("jsonrpc"))) {
                dispatchInvoke(dispatchData.optInt("id", -1), method, params);
            }

            evaluateJs("window.jsonRPC.invokeFinish()");
        } catch (JSONException e) {
            NELog.e(logTag, NELog.stackWriter(e));
        }
    }

    private void evaluateJs(String str) {
        if (webView != null) {
            // JavaScript is run by loading a javascript: URL.
            webView.loadUrl("javascript:" + str);
        }
    }

    public void inject(Context context) {
        if (TextUtils.isEmpty(jsBridgeScript)) {
            jsBridgeScript = readBridgeScript(context);
        }

        evaluateJs(jsBridgeScript);
        evaluateJs("window.jsonRPC.ready();");
        onScriptInjected();
    }

    public void bind(Handler handler, WebView webView) {
        this.handler = handler;
        this.webView = webView;
    }

    public void sendNativeEvent(String method, JSONObject params) {
        // The method is placed between single quotes as given, and params is inserted as a JSON
        // literal.
        evaluateJs("window.jsonRPC.nativeEvent.Trigger('" + method + "'," + params.toString() + ")");
    }

    public void sendResult(JSONObject result, int id) {
        JSONObject message = new JSONObject();
        try {
            message.put("jsonrpc", "2.0");
            message.put("id", id);
            // The result is embedded as a JSON string, not as a nested object.
            message.put("result", result.toString());
            evaluateJs("window.jsonRPC.onMessage(" + message.toString() + ")");
        } catch (JSONException e) {
            NELog.e(logTag, NELog.stackWriter(e));
        }
    }

    public boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        boolean canDispatch = false;

        // The assignment records whether the prefix matched; true tells the caller the URL was
        // consumed here.
        if (canDispatch = url.startsWith(DISPATCH_PREFIX)) {
            handleDispatchUrl(url);
        }

        return canDispatch;
    }

    public void release() {
        handler = null;
        webView = null;
    }

    public void sendEventWithoutData(String method) {
        evaluateJs("window.jsonRPC.nativeEvent.Trigger2('" + method + "')");
    }
}
