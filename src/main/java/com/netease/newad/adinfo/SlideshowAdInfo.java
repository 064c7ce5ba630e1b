/*
 * Slideshow ad view over an AdItem: it exposes the resources' whole image list and rejects ads
 * whose list is missing or whose first entry is empty.
 */
package com.netease.newad.adinfo;

import com.netease.newad.bo.AdItem;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;

/**
 * 大图轮播广告类型
 */
public class SlideshowAdInfo extends AdInfo {

    private static final String TAG = SlideshowAdInfo.class.getName();

    public SlideshowAdInfo(AdItem adItemIn) {
        super(adItemIn);
    }

    /**
     * 轮播的全部图片
     */
    public String[] getImageUrls() {
        return adItem.getResources().getImageUrls();
    }

    @Override
    public boolean validateAdInfo() {
        String[] urls = getImageUrls();
        // Only the first URL is checked, so later entries may be empty and the ad still passes
        // this step.
        if (urls == null || urls.length == 0 || CommonUtils.isEmpty(urls[0])) {
            AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + SlideshowAdInfo.TAG + "-validateAdInfo方法-信息流大图轮播广告#getResources().getImageUrls()不能为空-adItem-" + adItem.getAdItemJsonStr());
            return false;
        }
        return super.validateAdInfo();
    }
}
