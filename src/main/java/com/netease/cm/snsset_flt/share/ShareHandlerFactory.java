/*
 * Picks a new share handler for a ShareBean by exact match on its platform string. "weixin" and
 * "weixinTimeline" map to the WeChat session and timeline handlers, and "qq" and "qqZone" map to
 * the QQ and QZone handlers.
 */
package com.netease.cm.snsset_flt.share;

import android.text.TextUtils;

import com.netease.cm.snsset_flt.share.base.ShareBean;
import com.netease.cm.snsset_flt.share.base.ShareHandler;

public class ShareHandlerFactory {

    public static ShareHandlerFactory instance;

    /**
     * Created lazily on first call; the constructor is public, so other instances can also exist.
     */
    public static ShareHandlerFactory getInstance() {
        if (instance == null) {
            instance = new ShareHandlerFactory();
        }
        return instance;
    }

    public ShareHandlerFactory() {

    }

    /**
     * Returns null for a null bean, an empty platform, or any other string, so callers must check;
     * matching is case-sensitive, so "Weixin" gives null.
     */
    public ShareHandler createHandler(ShareBean shareBean) {
        if (shareBean == null) {
            return null;
        }
        String platform = shareBean.getPlatform();
        if (TextUtils.isEmpty(platform)) {
            return null;
        }
        ShareHandler handler = null;
        switch (platform) {
            case "weixin":
                handler = new WxShareBase.WxSessionShare();
                break;
            case "weixinTimeline":
                handler = new WxShareBase.WxTimelineShare();
                break;
            case "qq":
                handler = new QqShareBase.QqShare();
                break;
            case "qqZone":
                handler = new QqShareBase.QZoneShare();
                break;
        }

        return handler;
    }

}
