/*
 * Flipping ad view over an AdItem: the front and back images are entries 0 and 1 of the resources'
 * image list, and validation needs both before the AdInfo checks run.
 */
package com.netease.newad.adinfo;

import com.netease.newad.bo.AdItem;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;

/**
 * 翻转图片广告类型：正面图与背面图
 */
public class FlippingAdInfo extends AdInfo {

    private static final String TAG = FlippingAdInfo.class.getName();

    public FlippingAdInfo(AdItem adItemIn) {
        super(adItemIn);
    }

    /**
     * 正面图片
     */
    public String getFrontImgUrl() {
        String[] urls = adItem.getResources().getImageUrls();
        if (urls == null) {
            return null;
        } else if (urls.length >= 2) {
            return urls[0];
        } else {
            return null;
        }
    }

    /**
     * 背面图片
     */
    public String getBackImgUrl() {
        String[] urls = adItem.getResources().getImageUrls();
        if (urls == null) {
            return null;
        } else if (urls.length >= 2) {
            return urls[1];
        } else {
            return null;
        }
    }

    @Override
    public boolean validateAdInfo() {
        // The ad is rejected if either side is empty, and the log says that two URLs are required.
        if (CommonUtils.isEmpty(getFrontImgUrl()) || CommonUtils.isEmpty(getBackImgUrl())) {
            AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + FlippingAdInfo.TAG + "-validateAdInfo方法-翻转广告ImageUrl必须有两条-adItem-" + adItem.getAdItemJsonStr());
            return false;
        }
        return super.validateAdInfo();
    }
}
