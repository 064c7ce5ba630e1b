package com.netease.newad.adinfo;

import com.netease.newad.bo.AdItem;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;

/**
 * 三图广告类型
 */
public class ThreeImageAdInfo extends AdInfo {

    private static final String TAG = ThreeImageAdInfo.class.getName();

    public ThreeImageAdInfo(AdItem adItemIn) {
        super(adItemIn);
    }

    /**
     * The image URL at index 0, 1 or 2; null when there are fewer than three URLs.
     */
    public String getImageUrl(int index) {
        String[] urls = adItem.getResources().getImageUrls();
        if (urls == null) {
            return null;
        } else if (urls.length >= 3) {
            return urls[index];
        } else {
            return null;
        }
    }

    /**
     * Rejects an ad unless all three image URLs are present.
     */
    @Override
    public boolean validateAdInfo() {
        for (int i = 0; i < 3; i++) {
            if (CommonUtils.isEmpty(getImageUrl(i))) {
                AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + ThreeImageAdInfo.TAG + "-validateAdInfo方法-三图广告ImageUrl必须有三条-adItem-" + adItem.getAdItemJsonStr());
                return false;
            }
        }
        return super.validateAdInfo();
    }
}
