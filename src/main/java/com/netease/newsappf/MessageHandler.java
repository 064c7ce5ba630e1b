/*
 * Dispatches one named message from Dart to native work. It can store the account in CommonInfo
 * and Galaxy, answer with the channel id, show or cancel a local notification, store the virtual
 * id, or save the privacy choice and then start the push SDK. Only channelId replies, and only
 * when the id is non-null; every other name, including unknown ones, sends no reply.
 */
package com.netease.newsappf;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.cm.core.Core;
import com.netease.cm.core.log.Logger;
import com.netease.cm.push.FlagBuilder;
import com.netease.cm.push.PushPlugin;
import com.netease.galaxy.Galaxy;
import com.netease.newsappf.notification.NotificationHelper;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.Map;

public class MessageHandler implements MainActivity.MethodCallHandler {

    private Activity activity;

    MessageHandler(Activity activity) {
        this.activity = activity;
    }

    private void updateAccount(String account) {
        if (account == null) {
            // Null becomes an empty string, so both CommonInfo and Galaxy receive a value rather
            // than null.
            account = "";
        }
        CommonInfo.getInstance().setAccount(account);
        Galaxy.setAccount(account);
    }


    @Override
    public void handle(String messageName, Map<String, Object> params, BasicMessageChannel.Reply<Object> reply) {
        if (TextUtils.isEmpty(messageName) || activity == null) {
            return;
        }
        String data = null;
        switch (messageName) {
            case "account_data":
                // Cases that read params need a non-null map; a null one throws
                // NullPointerException.
                String mainAccount = (String) params.get("account_main");
                updateAccount(mainAccount);
                break;
            case "channelId":
                data = CommonInfo.getInstance().getChannelId();
                break;
            case "notification":
                NotificationHelper.getInstance().showNotification(params);
                break;
            case "cancel_notification":
                NotificationHelper.getInstance().cancelNotification(params);
                break;
            case "virtualId":
                CommonInfo.getInstance().setVirtualId((String) params.get("virtualId"));
                break;
            case "privacy_info":
                // Unboxing throws if isRejectPrivacy is missing. Push is initialised after every
                // privacy message, whichever value was chosen.
                CommonInfo.getInstance().setRejectPrivacy((boolean) params.get("isRejectPrivacy"));
                initPush();
                break;
        }
        if (data != null) {
            reply.reply(data);
        }
    }


    private static void initPush() {
        Logger.log("MessageHandler", "doInitWork!!");
        Logger.log("MessageHandler,ThirdSDK ", "init push sdk");
        PushPlugin.setTemplateDataKey("template_activity_data");
        FlagBuilder builder = new FlagBuilder().setFlagEight().setFlagSixteen();
        // Uses the application context from Core rather than the activity, with the Galaxy device
        // id as the push identity.
        PushPlugin.initPush(Core.getContext(), Galaxy.getDeviceId(Core.getContext()), builder);
    }
}
