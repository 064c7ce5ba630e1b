/*
 * Parallel-window ad view over an AdItem: it reads the resources' window image list rather than
 * the image list, and validation requires its first entry before the AdInfo checks run.
 */
package com.netease.newad.adinfo;

import com.netease.newad.bo.AdItem;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;

/**
 * 平行视窗广告类型
 */
public class ScrollAdInfo extends AdInfo {

    private static final String TAG = ScrollAdInfo.class.getName();

    public ScrollAdInfo(AdItem adItemIn) {
        super(adItemIn);
    }

    /**
     * 视窗图片
     */
    public String getWindowImgUrl() {
        String[] urls = adItem.getResources().getWindowImgs();
        if (urls == null) {
            return null;
        } else if (urls.length > 0) {
            return urls[0];
        } else {
            return null;
        }
    }

    @Override
    public boolean validateAdInfo() {
        if (CommonUtils.isEmpty(getWindowImgUrl())) {
            AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + ScrollAdInfo.TAG + "-validateAdInfo方法-平行视窗广告WindowImg不能为空-adItem-" + adItem.getAdItemJsonStr());
            return false;
        }
        // This is reached only when a window image is present; the shared AdInfo checks decide the
        // rest.
        return super.validateAdInfo();
    }
}
