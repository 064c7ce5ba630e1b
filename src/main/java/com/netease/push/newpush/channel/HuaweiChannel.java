/*
 * Builds an HMS API client with this object as its connection and failure listener, then connects
 * it. Once connected, it asks for a push token and logs the token result's return code. Suspension
 * and connection failure are only logged.
 */
package com.netease.push.newpush.channel;

import android.content.Context;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.netease.push.newpush.util.Logger;

/**
 * 华为推送通道
 */
public class HuaweiChannel extends BasePushChannel implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {

    private HuaweiApiClient client;

    public HuaweiChannel(Context c) {
        super(c);
    }

    @Override
    public void onStartPush() throws Exception {
        client = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        // Notify messages are enabled here only if the client already reports connected right
        // after connect returns.
        client.connect(null);
        // 设置接收通知消息
        if (client != null && client.isConnected()) {
            HuaweiPush.HuaweiPushApi.enableReceiveNotifyMsg(client, true);
        }
    }

    @Override
    public void onConnected() {
        // The callback returns early unless the client is connected, so getToken only ever runs on
        // a connected client.
        if (!client.isConnected()) {
            return;
        }
        Logger.info(tag, "onConnected: ");
        // 获取token
        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
        tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult result) {
                // A null result or a null token response logs an empty code instead of throwing.
                Logger.info(tag, "onResult: " + (result != null && result.getTokenRes() != null ? result.getTokenRes().getRetCode() : ""));
            }
        });
    }

    @Override
    public void onConnectionSuspended(int errCode) {
        Logger.info(tag, "onConnectionSuspended: " + errCode);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.info(tag, "onConnectionFailed: " + (result != null ? result.getErrorCode() : ""));
    }
}
