/*
 * Text link ad view over an AdItem that adds only a title check to the AdInfo validation and
 * defines no accessor of its own.
 */
package com.netease.newad.adinfo;

import com.netease.newad.bo.AdItem;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;

/**
 * 文字链接广告类型
 */
public class TextLinkAdInfo extends AdInfo {

    private static final String TAG = TextLinkAdInfo.class.getName();

    public TextLinkAdInfo(AdItem adItemIn) {
        super(adItemIn);
    }

    /**
     * The link text is the title, so an ad without one is rejected.
     */
    @Override
    public boolean validateAdInfo() {
        // The title is checked before super.validateAdInfo, so an untitled ad returns false
        // without the shared checks running.
        if (CommonUtils.isEmpty(getTitle())) {
            AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + TextLinkAdInfo.TAG + "-validateAdInfo方法-文字链广告title不能为空-adItem-" + adItem.getAdItemJsonStr());
            return false;
        }
        return super.validateAdInfo();
    }
}
