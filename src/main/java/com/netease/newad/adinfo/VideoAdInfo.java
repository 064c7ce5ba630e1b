/*
 * Video ad view over an AdItem: the video URL is the first entry of the resources' video list, the
 * cover is the first entry of its image list, and autoplay is passed through unchanged. Validation
 * requires only the video.
 */
package com.netease.newad.adinfo;

import com.netease.newad.bo.AdItem;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;

/**
 * 视频广告类型（含视频推窗广告）
 */
public class VideoAdInfo extends AdInfo {

    private static final String TAG = VideoAdInfo.class.getName();

    public VideoAdInfo(AdItem adItemIn) {
        super(adItemIn);
    }

    public String getVideoUrl() {
        String[] urls = adItem.getResources().getVideoUrls();
        // A null or empty video list gives null, which validateAdInfo treats as a missing video.
        if (urls == null) {
            return null;
        } else if (urls.length > 0) {
            return urls[0];
        } else {
            return null;
        }
    }

    /**
     * 视频封面图
     */
    public String getCoverUrl() {
        // The cover reads the same image list that other ad types use for their main image; a
        // missing cover returns null without failing validation.
        String[] urls = adItem.getResources().getImageUrls();
        if (urls == null) {
            return null;
        } else if (urls.length > 0) {
            return urls[0];
        } else {
            return null;
        }
    }

    public int getVideoAutoplay() {
        return adItem.getResources().getVideoAutoplay();
    }

    /**
     * Only the video URL is required; the cover image is optional.
     */
    @Override
    public boolean validateAdInfo() {
        if (CommonUtils.isEmpty(getVideoUrl())) {
            AdLog.warn("[AD_DATAHANDLING]_#VALIDATE#_" + VideoAdInfo.TAG + "-validateAdInfo方法-视频广告VideoUrl不能为空-adItem-" + adItem.getAdItemJsonStr());
            return false;
        }
        return super.validateAdInfo();
    }
}
