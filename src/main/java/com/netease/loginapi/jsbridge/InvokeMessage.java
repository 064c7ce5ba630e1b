package com.netease.loginapi.jsbridge;

/**
 * A JSON-RPC call from the page, handed to the bound Handler (what = MSG_DISPATCH); answer it with
 * JsBridge.sendResult(result, id).
 */
public class InvokeMessage {
    public final int id;
    public final String method;
    public final String params;

    public InvokeMessage(int id, String method, String params) {
        this.id = id;
        this.method = method;
        this.params = params;
    }
}
