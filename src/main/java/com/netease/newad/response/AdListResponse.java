package com.netease.newad.response;

import com.netease.newad.bo.PreloadItem;

import java.util.List;

/**
 * Holds the preload item lists for images, videos and zip archives, each null until set. The
 * constructor passes 4 to AdResponse, which stores it as code.
 */
public class AdListResponse extends AdResponse {

    private List<PreloadItem> images;
    private List<PreloadItem> videos;
    private List<PreloadItem> zips;

    public List<PreloadItem> getImages() {
        return images;
    }

    public void setImages(List<PreloadItem> images) {
        this.images = images;
    }

    public List<PreloadItem> getVideos() {
        return videos;
    }

    public void setVideos(List<PreloadItem> videos) {
        this.videos = videos;
    }

    public List<PreloadItem> getZips() {
        return zips;
    }

    public void setZips(List<PreloadItem> zips) {
        this.zips = zips;
    }

    public AdListResponse() {
        super(4);
    }

}
