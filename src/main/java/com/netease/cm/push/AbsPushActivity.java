/*
 * Turns the launching intent into one message and then closes the activity. A data URI becomes a
 * map holding the URI text under "scheme", typed on_launch_scheme. Otherwise the extra named by
 * TemplateData.templateDataExtra is parsed as JSON and typed on_launch_push. Each message goes to
 * the handlePushData hook, is wrapped as {data, type} for PushPlugin.deliver, and then onLaunch is
 * told whether it was queued.
 */
package com.netease.cm.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsPushActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A data URI takes priority, so an intent carrying both a URI and the extra is handled
        // only as a scheme launch.
        if (getIntent() != null && getIntent().getData() != null) {
            // 处理scheme
            Uri uri = getIntent().getData();
            String uriString = uri.toString();
            Map<String, Object> data = new HashMap<>();
            data.put("scheme", uriString);
            performSchemaAction(data, "on_launch_scheme");
        } else {
            // 处理推送点击时传入的数据
            Intent intent = getIntent();
            if (intent != null) {
                String dataString = intent.getStringExtra(TemplateData.templateDataExtra);
                // An absent or empty extra sends nothing, and onLaunch is not called.
                if (!TextUtils.isEmpty(dataString)) {
                    Map<String, Object> data = PushPayloadParser.parseJson(dataString);
                    performSchemaAction(data, "on_launch_push");
                }
            }
        }

        // Runs on every path, including when no message was found.
        finish();
    }

    /**
     * The hook runs before delivery, so changes it makes to the map are what Flutter receives.
     */
    private void performSchemaAction(final Map<String, Object> data, String msgType) {
        handlePushData(data, msgType);

        Map<String, Object> msgMap = new HashMap<>();
        msgMap.put("data", data);
        msgMap.put("type", msgType);
        // Flutter 插件未启动时消息被缓存，返回 true
        boolean cached = PushPlugin.deliver(msgMap);

        onLaunch(cached, data, msgType);
    }

    /**
     * 处理消息，默认空实现。
     */
    protected void handlePushData(Map<String, Object> data, String msgType) {
        // 子类可覆写，在消息转发至 Flutter 之前处理。
    }

    /**
     * 对启动app的消息的回调
     * @param isCached 消息是否因 Flutter 插件尚未启动而被缓存
     * @param data 消息数据
     * @param msgType 消息类型
     */
    protected abstract void onLaunch(boolean isCached,
                                     final Map<String, Object> data, String msgType);
}
