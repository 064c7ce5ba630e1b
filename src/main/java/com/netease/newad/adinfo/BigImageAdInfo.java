/*
 * Big-image ad: exposes the first image URL from the item's resources and fails validation when
 * that URL is null or empty.
 */
package com.netease.newad.adinfo;

import com.netease.newad.bo.AdItem;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;

/**
 * 大图广告类型
 */
public class BigImageAdInfo extends AdInfo {

    private static final String TAG = BigImageAdInfo.class.getName();

    public BigImageAdInfo(AdItem adItemIn) {
        super(adItemIn);
    }

    public String getBigImageUrl() {
        // A null or zero-length array gives null, which validateAdInfo then rejects; extra URLs
        // beyond the first are ignored.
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
        if (CommonUtils.isEmpty(getBigImageUrl())) {
            AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + BigImageAdInfo.TAG + "-validateAdInfo\u65b9\u6cd5-\u5927\u56feImageUrl\u4e0d\u80fd\u4e3a\u7a7a-adItem-" + adItem.getAdItemJsonStr());
            return false;
        }
        return super.validateAdInfo();
    }
}
