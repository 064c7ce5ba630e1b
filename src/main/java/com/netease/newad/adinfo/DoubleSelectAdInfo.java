/*
 * Two-image ad with an animated picture: the top and bottom images come from the first two image
 * URLs, the animation from the first APNG URL, and validation requires all three to be non-empty.
 */
package com.netease.newad.adinfo;

import android.text.TextUtils;

import com.netease.newad.bo.AdItem;
import com.netease.newad.device.AdLog;

/**
 * 只包含两张图片（上下图），和动态大图地址
 */
public class DoubleSelectAdInfo extends AdInfo {
    private static final String TAG = DoubleSelectAdInfo.class.getSimpleName();

    public DoubleSelectAdInfo(AdItem item) {
        super(item);
    }

    /**
     * 上面的图片
     */
    public String getTopImgUrl() {
        String[] urls =adItem.getResources().getImageUrls();
        if (urls == null) {
            return null;
        } else if (urls.length >= 2) {
            return urls[0];
        } else {
            return null;
        }
    }

    /**
     * 底部的图片
     */
    public String getBottomImgUrl() {
        String[] urls = adItem.getResources().getImageUrls();
        if (urls == null) {
            return null;
        } else if (urls.length >= 2) {
            return urls[1];
        } else {
            return null;
        }
    }

    /**
     * 动态大图地址
     */
    public String getApngUrl() {
        // Unlike the image getters, one APNG URL is enough here.
        String[] urls = adItem.getResources().getApngUrls();
        if (urls == null) {
            return null;
        } else if (urls.length > 0) {
            return urls[0];
        } else {
            return null;
        }
    }

    @Override
    protected boolean validateAdInfo() {
        // TextUtils.isEmpty treats null and the empty string alike; the two image URLs are checked
        // before the APNG URL, so an item failing both logs only the image warning.
        if(TextUtils.isEmpty(getTopImgUrl()) || TextUtils.isEmpty(getBottomImgUrl())) {
            AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + TAG + "-validateAdInfo\u65b9\u6cd5-\u53cc\u9009\u5e7f\u544aImageUrl\u5fc5\u987b\u6709\u4e24\u6761-adItem-" + adItem.getAdItemJsonStr());
            return false;

        }
        if(TextUtils.isEmpty(getApngUrl())) {
            AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + TAG + "-validateAdInfo\u65b9\u6cd5-\u53cc\u9009\u5e7f\u544a\u52a8\u6001\u56feurl\u4e0d\u80fd\u4e3a\u7a7a-adItem-" + adItem.getAdItemJsonStr());
            return false;
        }
        return super.validateAdInfo();
    }
}
