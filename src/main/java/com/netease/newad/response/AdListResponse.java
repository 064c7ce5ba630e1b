package com.netease.newad.response;

import com.netease.newad.bo.PreloadItem;

import java.util.List;

public class AdListResponse extends AdResponse {

    /**
     * All three lists start as null rather than empty, so callers must null-check each one.
     */
    private List<PreloadItem> ads;
    private List<PreloadItem> extraAds;
    private List<PreloadItem> fallbackAds;

    public List<PreloadItem> getAds() {
        return ads;
    }

    public void setAds(List<PreloadItem> ads) {
        this.ads = ads;
    }

    public List<PreloadItem> getExtraAds() {
        return extraAds;
    }

    public void setExtraAds(List<PreloadItem> extraAds) {
        this.extraAds = extraAds;
    }

    public List<PreloadItem> getFallbackAds() {
        return fallbackAds;
    }

    public void setFallbackAds(List<PreloadItem> fallbackAds) {
        this.fallbackAds = fallbackAds;
    }

    /**
     * Code is fixed to 4 for list responses.
     */
    public AdListResponse() {
        super(4);
    }

}
