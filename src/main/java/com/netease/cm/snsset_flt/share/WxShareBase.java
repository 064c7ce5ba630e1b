/*
 * Turns a ShareBean into a WeChat SendMessageToWX.Req and sends it through IWXAPI. WxSessionShare
 * and WxTimelineShare differ only in the scene they return. init creates and registers the api and
 * must come before any send. buildRequest trims the title and description, then picks a webpage,
 * image or text builder by share type. Each builder ends in buildMessageRequest, which stamps a
 * transaction id and the subclass scene. sendRequest announces the request to AbsWxEntryActivity
 * before handing it to WeChat, and a null request or missing api sends nothing.
 */
package com.netease.cm.snsset_flt.share;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.cm.snsset_flt.SnsPigeonMessages;
import com.netease.cm.snsset_flt.activity.AbsWxEntryActivity;
import com.netease.cm.snsset_flt.share.base.AbsShareHandler;
import com.netease.cm.snsset_flt.share.base.ShareBean;
import com.netease.cm.snsset_flt.util.ImageTypeChecker;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

abstract public class WxShareBase extends AbsShareHandler {
    /**
     * Null until init runs; the build and send steps of this handler instance both use it.
     */
    IWXAPI api;

    @Override
    protected Object createShareMessage(ShareBean shareBean) {
        return buildRequest(shareBean);
    }

    @Override
    protected void sendShareMessage(Object message) {
        // createShareMessage returns either a Req or null, so the cast holds for every value it
        // produces. A null request reaches sendRequest and is dropped there.
        sendRequest((SendMessageToWX.Req) message);
    }

    @Override
    protected String[] getPackageNames() {
        return new String[]{"com.tencent.mm"};
    }

    @Override
    public void init(Activity activity, SnsPigeonMessages.SdkConfigBean sdkConfigBean) {
        super.init(activity, sdkConfigBean);
        // The third argument asks the SDK to check the app signature. registerApp follows with the
        // same WeChat app id.
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), sdkConfigBean.getWechatAppId(), true);
        api.registerApp(sdkConfigBean.getWechatAppId());
    }

    protected SendMessageToWX.Req buildRequest(ShareBean shareBean) {
        String title = shareBean.getTitle();
        // Titles over 512 characters keep their first 512.
        if (!TextUtils.isEmpty(title) && title.length() > 512) {
            title = title.substring(0, 512);
        }
        String desc = shareBean.getDescription();
        // Because the test is >=, a description of exactly 1024 characters also goes through
        // substring, which leaves it unchanged. A 1500-character description is cut to 1024.
        if (!TextUtils.isEmpty(desc) && desc.length() >= 1024) {
            desc = desc.substring(0, 1024);
        }
        String link = shareBean.getShareUrl();
        String imageLocalPath = shareBean.getImgLocalPath();

        String type = shareBean.getShareType();
        // A null or empty share type is treated as a webpage share.
        if (TextUtils.isEmpty(type)) {
            type = "webpage";
        }

        // An "image" share with no usable local file falls through into the text case and shares
        // the title and description as text. An existing file whose cache copy fails does not fall
        // through; buildImageRequest returns null. Any type other than these three names yields
        // null.
        switch (type) {
            case "webpage":
                return buildWebpageRequest(title, desc, link, imageLocalPath);
            case "image":
                if (!TextUtils.isEmpty(imageLocalPath) && new File(imageLocalPath).exists()) {
                    return buildImageRequest(imageLocalPath);
                }
                // 本地图片不存在时按文本分享
            case "text":
                return buildTextRequest(title, desc);
            default:
                return null;
        }
    }

    protected void sendRequest(SendMessageToWX.Req req) {
        if (req != null && api != null) {
            // The request is given to AbsWxEntryActivity before sendReq, and both steps run only
            // when the request and the api are present.
            AbsWxEntryActivity.onShareRequest(req);
            api.sendReq(req);
        }
    }

    abstract protected int getScene();

    private SendMessageToWX.Req buildWebpageRequest(String title, String description, String link, String imageLocalPath) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = link;

        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = webpageObject;
        mediaMessage.title = title;
        mediaMessage.description = description;
        // The thumbnail comes from the original local path; unlike buildImageRequest, no cached
        // copy is made.
        mediaMessage.thumbData = readImageBytes(imageLocalPath);
        return buildMessageRequest(mediaMessage, "webPage");
    }

    private SendMessageToWX.Req buildImageRequest(String localImagePath) {
        WXMediaMessage mediaMessage = new WXMediaMessage();
        // The image is cached first. The GIF check, the object path and the thumbnail all use the
        // cached path. Without a cached copy there is no request, and the share is reported failed.
        String localCachePath = saveImageToCache(localImagePath);
        if (TextUtils.isEmpty(localCachePath)) {
            return null;
        }
        // GIF files are sent as a WeChat emoji object and everything else as an image object, and
        // both point at the cached path.
        if (ImageTypeChecker.isGif(localCachePath)) {
            WXEmojiObject imageObject = new WXEmojiObject();
            imageObject.emojiPath = localCachePath;
            mediaMessage.mediaObject = imageObject;
        } else {
            WXImageObject imageObject = new WXImageObject();
            imageObject.imagePath = localCachePath;
            mediaMessage.mediaObject = imageObject;
        }
        mediaMessage.thumbData = readImageBytes(localCachePath);
        return buildMessageRequest(mediaMessage, "image");
    }

    private SendMessageToWX.Req buildTextRequest(String shareText, String description) {
        WXTextObject textObject = new WXTextObject();
        // The title becomes the message text and the description is set on the media message. The
        // link and the image are dropped.
        textObject.text = shareText;
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = textObject;
        mediaMessage.description = description;
        return buildMessageRequest(mediaMessage, "text");
    }

    private SendMessageToWX.Req buildMessageRequest(WXMediaMessage mediaMessage, String type) {
        if (mediaMessage == null) {
            return null;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransaction(type);
        req.message = mediaMessage;
        req.scene = getScene();
        return req;
    }

    private String makeTransaction(String type) {
        // The transaction id is the type label followed by the current time in milliseconds, for
        // example "text" followed by the millisecond count. Webpage requests use the label
        // "webPage".
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * wx session分享
     */
    public static class WxSessionShare extends WxShareBase {

        /**
         * Returns the same request as the base createShareMessage; only getScene sets this
         * subclass apart.
         */
        @Override
        protected Object createShareMessage(ShareBean shareBean) {
            return super.buildRequest(shareBean);
        }

        @Override
        protected int getScene() {
            // Requests from this handler go to a WeChat chat session.
            return SendMessageToWX.Req.WXSceneSession;
        }
    }

    /**
     * wx 朋友圈分享
     */
    public static class WxTimelineShare extends WxShareBase {

        @Override
        protected Object createShareMessage(ShareBean shareBean) {
            return super.buildRequest(shareBean);
        }

        @Override
        protected int getScene() {
            // Requests from this handler go to the WeChat timeline.
            return SendMessageToWX.Req.WXSceneTimeline;
        }
    }
}
