/*
 * Mutable holder for one share request. It carries the text, the link, an image as a URL or a
 * local path, a type string, and the platform key that ShareHandlerFactory matches to choose a
 * handler. Every field starts null and is set through plain setters. toString prints all fields
 * and appears in the handler's "start share" log.
 */
package com.netease.cm.snsset_flt.share.base;

public class ShareBean {
    private String title;
    private String description;
    /**
     * Only "weixin", "weixinTimeline", "qq" and "qqZone" make the factory return a handler.
     */
    private String platform;
    //分享的url
    private String shareUrl;
    private String imgUrl;
    /**
     * When this path is passed to the image helpers, an empty or missing file makes readImageBytes
     * use the app icon and makes saveImageToCache return null.
     */
    private String imgLocalPath;
    private String shareType;


    public ShareBean() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgLocalPath() {
        return imgLocalPath;
    }

    public void setImgLocalPath(String imgLocalPath) {
        this.imgLocalPath = imgLocalPath;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    @Override
    public String toString() {
        return "ShareBean{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", platform='" + platform + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", imgLocalPath='" + imgLocalPath + '\'' +
                ", shareType='" + shareType + '\'' +
                '}';
    }
}
