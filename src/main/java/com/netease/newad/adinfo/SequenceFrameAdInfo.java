/*
 * Frame-animation ad: reads the first compressed-file URL and the first image URL from the item's
 * resources, and validation requires only the compressed file.
 */
package com.netease.newad.adinfo;

import android.text.TextUtils;

import com.netease.newad.bo.AdItem;
import com.netease.newad.bo.Resources;
import com.netease.newad.device.AdLog;

public class SequenceFrameAdInfo extends AdInfo {
    private static final String TAG = SequenceFrameAdInfo.class.getSimpleName();

    public SequenceFrameAdInfo(AdItem adItemIn) {
        super(adItemIn);
    }

    /**
     * 动画帧压缩包地址
     */
    public String getCompressedFileUrl(){
        // Unlike the other formats, this getter guards a null item and null resources and returns
        // null instead of throwing.
        AdItem adItem = getAdItem();
        if(adItem == null) {
            return null;
        }
        Resources resources = adItem.getResources();
        if(resources == null) {
            return null;
        }
        String[] compressedArray = resources.getCompressedFileUrls();
        // Only index 0 is returned; a null or empty array falls through to null.
        if(compressedArray != null && compressedArray.length > 0) {
            return compressedArray[0];
        }
        return null;
    }

    /**
     * 图片地址
     */
    public String getImageUrl() {
        AdItem adItem = getAdItem();
        if(adItem == null) {
            return null;
        }
        Resources resources = adItem.getResources();
        if(resources == null) {
            return null;
        }
        String[] imageUrlArray = resources.getImageUrls();
        // Same null guards and first-entry rule as the compressed-file getter.
        if(imageUrlArray != null && imageUrlArray.length > 0) {
            return imageUrlArray[0];
        }
        return null;
    }

    @Override
    protected boolean validateAdInfo() {
        // getImageUrl is not consulted here, so an item with a compressed file but no image still
        // passes this hook.
        if(TextUtils.isEmpty(getCompressedFileUrl())) {
            AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + TAG + "-validateAdInfo\u65b9\u6cd5-\u4fe1\u606f\u6d41\u5927\u56fe\u8f6e\u64ad\u5e7f\u544a#getResources().getImageUrls()\u4e0d\u80fd\u4e3a\u7a7a-adItem-" + adItem.getAdItemJsonStr());
            return false;
        }
        return super.validateAdInfo();
    }
}
