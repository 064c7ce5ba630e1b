/*
 * Gif-format ad: reads the first gif URL and the first image URL from the item's resources, and
 * validation requires both to be non-empty before the common AdInfo checks run.
 */
package com.netease.newad.adinfo;

import com.netease.newad.bo.AdItem;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;

/**
 * 动态图广告类型
 */
public class BigGifAdInfo extends AdInfo {

    private static final String TAG = BigGifAdInfo.class.getName();

    public BigGifAdInfo(AdItem adItemIn) {
        super(adItemIn);
    }

    public String getGifUrl() {
        // Only index 0 is used; a null or zero-length array gives null, while null resources
        // throws, which the caller's catch turns into false.
        String[] urls = adItem.getResources().getGifUrls();
        if (urls == null) {
            return null;
        } else if (urls.length > 0) {
            return urls[0];
        } else {
            return null;
        }
    }

    /**
     * @return 自动播放设置
     */
    public int getGifAutoplay() {
        // Read straight from resources with no null guard.
        return adItem.getResources().getGifAutoplay();
    }

    public String getImageUrl() {
        String[] urls = adItem.getResources().getImageUrls();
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
        //广告正确性验证
        if (CommonUtils.isEmpty(getImageUrl())) {
            AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + BigGifAdInfo.TAG + "-validateAdInfo\u65b9\u6cd5-\u52a8\u6001\u56feImageUrl\u4e0d\u80fd\u4e3a\u7a7a-adItem-" + adItem.getAdItemJsonStr());
            return false;
        }
        if (CommonUtils.isEmpty(getGifUrl())) {
            AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + BigGifAdInfo.TAG + "-validateAdInfo\u65b9\u6cd5-\u52a8\u6001\u56feGifUrl\u4e0d\u80fd\u4e3a\u7a7a-adItem-" + adItem.getAdItemJsonStr());
            return false;
        }
        return super.validateAdInfo();
    }
}
