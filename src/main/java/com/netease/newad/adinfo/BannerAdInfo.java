/*
 * Banner ad view over an AdItem: the image URL is the first entry of the resources' image list,
 * and validation rejects an ad without it before the AdInfo checks run.
 */
package com.netease.newad.adinfo;

import com.netease.newad.bo.AdItem;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;

/**
 * banner无标题广告类型
 */
public class BannerAdInfo extends AdInfo {

    private static final String TAG = BannerAdInfo.class.getName();

    public BannerAdInfo(AdItem adItemIn) {
        super(adItemIn);
    }

    public String getImageUrl() {
        String[] urls = adItem.getResources().getImageUrls();
        // A null list and an empty list both give null, so validateAdInfo treats either as a
        // missing image.
        if (urls == null) {
            return null;
        } else if (urls.length > 0) {
            return urls[0];
        } else {
            return null;
        }
    }

    /**
     * Only the image is required; a banner has no title.
     */
    @Override
    public boolean validateAdInfo() {
        if (CommonUtils.isEmpty(getImageUrl())) {
            AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + BannerAdInfo.TAG + "-validateAdInfo方法-banner广告ImageUrl不能为空-adItem-" + adItem.getAdItemJsonStr());
            return false;
        }
        return super.validateAdInfo();
    }
}
