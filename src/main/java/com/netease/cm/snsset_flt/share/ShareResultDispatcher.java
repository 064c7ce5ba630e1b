/*
 * Sends share outcomes to Flutter and to the share log. Each notify method picks a result string
 * ("failed", "success", "cancel" or "notInstall"). postResult posts a Pigeon ShareFinishMessage
 * carrying that string and the platform onto the main thread. setMessenger must run first; until
 * then results are only logged.
 */
package com.netease.cm.snsset_flt.share;

import android.os.Handler;
import android.os.Looper;

import com.netease.cm.snsset_flt.SnsPigeonMessages;
import com.netease.cm.snsset_flt.util.ShareEventNotifier;

import io.flutter.plugin.common.BinaryMessenger;

public class ShareResultDispatcher {

    private static ShareResultDispatcher instance;
    private SnsPigeonMessages.SnsShareFlutterApi flutterApi;
    private Handler mainHandler;

    /**
     * One shared instance is used by both the WeChat entry activity and the share handlers.
     */
    public static ShareResultDispatcher getInstance() {

        if (instance == null) {
            instance = new ShareResultDispatcher();
        }
        return instance;
    }

    public ShareResultDispatcher() {
        // A main-looper handler makes the Pigeon call run on the main thread, whatever thread
        // reports the result.
        mainHandler =new Handler(Looper.getMainLooper());
    }

    /**
     * Each call builds a new Flutter API object, so results posted afterwards go through the
     * latest messenger.
     */
    public void setMessenger(BinaryMessenger messenger) {
        this.flutterApi = new SnsPigeonMessages.SnsShareFlutterApi(messenger);
    }

    /**
     * The log line is written even when no messenger is set; flutterApi is checked again in
     * sendResult when the posted task runs.
     */
    private void postResult(final String result, final String platform) {
        if (flutterApi != null) {
            mainHandler.post(() -> sendResult(result, platform));
        }
        ShareEventNotifier.getInstance().notifyShare("share result : " + result);
    }

    private void sendResult(String result, String platform) {
        SnsPigeonMessages.ShareFinishMessage message = new SnsPigeonMessages.ShareFinishMessage();
        message.setResult(result);
        message.setPlatform(platform);
        if (flutterApi != null) {
            flutterApi.notifyShareFinish(message, ShareResultDispatcher::onChannelReply);
        }
    }

    public void notifyFailed(final String platform) {

        postResult("failed", platform);
    }

    public void notifySuccess(final String platform) {

        postResult("success", platform);
    }

    public void notifyCancel(final String platform) {

        postResult("cancel", platform);

    }

    public void notifyNotInstalled(final String platform) {

        postResult("notInstall", platform);

    }

    /**
     * The reply from Flutter carries nothing and is ignored.
     */
    private static void onChannelReply(Void v) {

    }
}
