/*
 * Image-and-text ad: requires a non-empty first image URL and a non-empty title before the common
 * AdInfo checks.
 */
package com.netease.newad.adinfo;

import com.netease.newad.bo.AdItem;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;

/**
 * 图文广告类型
 */
public class ImageTextAdInfo extends AdInfo {
    private static final String TAG = ImageTextAdInfo.class.getName();

    public ImageTextAdInfo(AdItem adItemIn) {
        super(adItemIn);
    }

    public String getImageUrl() {
        // A null or zero-length array gives null, which validation rejects.
        String[] urls = adItem.getResources().getImageUrls();
        if (urls == null) {
            return null;
        } else if (urls.length > 0) {
            return urls[0];
        } else {
            return null;
        }
    }

    /**
     * The image is checked before the title, so an item missing both logs only the image warning;
     * the title comes from the base getter.
     */
    @Override
    public boolean validateAdInfo() {
        //广告正确性验证
        if (CommonUtils.isEmpty(getImageUrl())) {
            AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + ImageTextAdInfo.TAG + "-validateAdInfo\u65b9\u6cd5-\u56FE\u6587\u5E7F\u544AImageUrl\u4E0D\u80FD\u4E3A\u7A7A-adItem-" + adItem.getAdItemJsonStr());
            return false;
        }
        if (CommonUtils.isEmpty(getTitle())) {
            AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + ImageTextAdInfo.TAG + "-validateAdInfo\u65B9\u6CD5-\u56FE\u6587\u5E7F\u544Atitle\u4E0D\u80FD\u4E3A\u7A7A-adItem-" + adItem.getAdItemJsonStr());
            return false;
        }
        return super.validateAdInfo();
    }
}
