/*
 * Receives the push SDK's callbacks; PushPlugin.initPush registers this class. JSON payloads are
 * turned into maps by PushPayloadParser and passed to PushDispatcher. On a click it also starts
 * the host app's push.PushActivity, passing the raw payload string in the
 * TemplateData.templateDataExtra extra for AbsPushActivity to parse again.
 */
package com.netease.cm.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ASMPrivacyUtil;
import com.netease.push.newpush.PushEventListener;

import java.util.Map;

public class PushEventForwarder implements PushEventListener {
    @Override
    public void onReceivePushId(String channel, String pushId, Context context) {
        PushDispatcher.getInstance().onReceivePushId(channel, pushId, context);
    }

    @Override
    public void onPushReceive(String channel, String payload, boolean isThrough, Context context) {
        Map<String,Object> data = PushPayloadParser.parseJson(payload);
        PushDispatcher.getInstance().onPushReceive(channel, data, isThrough, context);
    }

    @Override
    public void onPushClick(String channel, String payload, Context context) {
        Map<String,Object> data = PushPayloadParser.parseJson(payload);
        PushDispatcher.getInstance().onPushClick(channel, data, context);

        // 启动宿主应用包名下的 push.PushActivity
        Class activityCls = null;
        try {
            String activityClassName = context.getPackageName() + ".push.PushActivity";
            // Example: for package com.example.app this loads com.example.app.push.PushActivity;
            // if no such class exists, the trace is printed and no activity starts.
            activityCls = Class.forName(activityClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (null != activityCls) {
            Intent intent = new Intent(context, activityCls);
            Bundle bundle = new Bundle();

            bundle.putString(TemplateData.templateDataExtra, payload);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);

            // 从非 Activity 的 Context 启动 Activity 需要 FLAG_ACTIVITY_NEW_TASK
            if (!(context instanceof Activity) && !ASMPrivacyUtil.hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The dispatcher has already run, so listeners see the click before the activity is
            // launched.
            context.startActivity(intent);
        }
    }
}
