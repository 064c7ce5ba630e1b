/*
 * Builds QQ chat and QZone share requests from a ShareBean as Bundles of Tencent SDK parameters,
 * hands them to the SDK and turns its callbacks into ShareResultDispatcher events tagged "qq" or
 * "qqZone". init has to run before a send, because it creates the Tencent instance that each
 * handler keeps in its own tencent field. In each subclass, createShareMessage delegates to
 * buildParams, and sendShareMessage passes the resulting Bundle to shareToQQ or shareToQzone with
 * an IUiListener. The two subclasses pick the image differently: QZoneShare goes through
 * resolveImageUrl, while QqShare checks the local file itself.
 */
package com.netease.cm.snsset_flt.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.cm.snsset_flt.SnsPigeonMessages;
import com.netease.cm.snsset_flt.share.base.AbsShareHandler;
import com.netease.cm.snsset_flt.share.base.ShareBean;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Base for the QQ share handlers. The share message is a Bundle of QQ SDK parameters. tencent
 * stays null if SDK creation fails in init, and sendShareMessage then sends nothing.
 */
public abstract class QqShareBase extends AbsShareHandler<Bundle> {

    protected Tencent tencent;

    @Override
    protected String[] getPackageNames() {
        // Two QQ client package names are listed, and both subclasses inherit this list.
        return new String[]{"com.tencent.mobileqq", "com.tencent.minihd.qq"};
    }

    @Override
    public void init(Activity activity, SnsPigeonMessages.SdkConfigBean sdkConfigBean) {
        super.init(activity, sdkConfigBean);
        try {
            // The SDK instance is built from the QQ app id in the config and the application
            // context, after super.init has run.
            tencent = Tencent.createInstance(sdkConfigBean.getQqAppId(), activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers a cached copy of the local image and falls back to the remote imgUrl when the cache
     * call returns null or an empty string, for example when no local path was given. Only
     * QZoneShare calls this.
     */
    protected String resolveImageUrl(ShareBean shareBean) {
        String localUrl = saveImageToCache(shareBean.getImgLocalPath());
        return TextUtils.isEmpty(localUrl) ? shareBean.getImgUrl() : localUrl;
    }

    /**
     * 空间分享
     */
    public static class QZoneShare extends QqShareBase {

        @Override
        protected Bundle createShareMessage(ShareBean shareBean) {
            return buildParams(shareBean);
        }

        protected Bundle buildParams(ShareBean shareBean) {
            Bundle bundle = new Bundle();
            bundle.putInt("req_type", 1);
            bundle.putString("title", shareBean.getTitle());
            bundle.putString("summary", shareBean.getDescription());
            bundle.putString("targetUrl", shareBean.getShareUrl());
            // The image list always has exactly one element, which is whatever resolveImageUrl
            // returned, so it may hold the remote URL.
            ArrayList<String> imageList = new ArrayList<>(Collections.singletonList(resolveImageUrl(shareBean)));
            bundle.putStringArrayList("imageUrl", imageList);
            bundle.putInt("cflag", 1);

            return bundle;
        }

        @Override
        protected void sendShareMessage(Bundle message) {
            // When there is no activity or no SDK instance, the call returns silently and the
            // dispatcher gets no success, failure or cancel event.
            if (getActivity() != null && tencent != null) {
                tencent.shareToQzone(getActivity(), message, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        ShareResultDispatcher.getInstance().notifySuccess("qqZone");
                    }

                    @Override
                    public void onError(UiError uiError) {
                        // uiError may be null, so the details are logged only when present, but
                        // the failure is reported either way.
                        if (uiError != null) {
                            log(QZoneShare.class.getName() + "# onError code: " + uiError.errorCode + ", message: " + uiError.errorMessage + ", detail: " + uiError.errorDetail);
                        }
                        ShareResultDispatcher.getInstance().notifyFailed("qqZone");
                    }

                    @Override
                    public void onCancel() {
                        ShareResultDispatcher.getInstance().notifyCancel("qqZone");
                    }
                });
            }
        }
    }

    /**
     * QQ 消息分享
     */
    public static class QqShare extends QqShareBase {

        @Override
        protected Bundle createShareMessage(ShareBean shareBean) {
            return buildParams(shareBean);
        }

        protected Bundle buildParams(ShareBean shareBean) {
            Bundle bundle = new Bundle();
            // The local file must exist before it is cached. A missing or empty path sends the
            // remote URL under "imageUrl" instead of "imageLocalUrl".
            if (!TextUtils.isEmpty(shareBean.getImgLocalPath()) && new File(shareBean.getImgLocalPath()).exists()) {
                bundle.putString("imageLocalUrl", saveImageToCache(shareBean.getImgLocalPath()));
            } else {
                bundle.putString("imageUrl", shareBean.getImgUrl());
            }

            // An "image" share type sends only the image and req_type 5, with no title, summary or
            // link. Every other type, null included, builds the link card below.
            if ("image".equals(shareBean.getShareType())) {
                bundle.putInt("req_type", 5);
            } else {
                bundle.putInt("req_type", 1);
                String title = shareBean.getTitle();
                // Titles longer than 45 characters are cut to their first 45, so a 50-character
                // title loses its last 5. Null or empty titles pass through unchanged.
                if (!TextUtils.isEmpty(title) && title.length() > 45) {
                    title = title.substring(0, 45);
                }
                bundle.putString("title", title);

                String desc = shareBean.getDescription();
                // Same rule with a 60-character cap: a 75-character summary keeps characters 0 to
                // 59.
                if (!TextUtils.isEmpty(desc) && desc.length() > 60) {
                    desc = desc.substring(0, 60);
                }
                bundle.putString("summary", desc);
                bundle.putString("targetUrl", shareBean.getShareUrl());
            }
            return bundle;
        }

        @Override
        protected void sendShareMessage(Bundle message) {
            if (getActivity() != null && tencent != null) {
                tencent.shareToQQ(getActivity(), message, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        ShareResultDispatcher.getInstance().notifySuccess("qq");
                    }

                    @Override
                    public void onError(UiError uiError) {
                        if (uiError != null) {
                            log(QqShare.class.getName() + "# onError code: " + uiError.errorCode + ", message: " + uiError.errorMessage + ", detail: " + uiError.errorDetail);
                        }
                        ShareResultDispatcher.getInstance().notifyFailed("qq");
                    }

                    @Override
                    public void onCancel() {
                        ShareResultDispatcher.getInstance().notifyCancel("qq");
                    }
                });
            }
        }
    }
}
