/*
 * Mutable holder for one video row from the media store. MediaUtils.queryVideos fills it, and
 * MediaUtils.toMap turns it into an event map. Equality and hashing use only id, type and path.
 */
package com.netease.media;

import android.text.TextUtils;

import java.util.Objects;

public class MediaInfo {
    private long id;// MediaInfo id
    private String type;//媒体类型
    private String path;//文件路径
    private String cover;//封面路径
    private long date;//添加到媒体库的时间
    private long size;//文件大小
    private long width;//宽度
    private long height;//高度
    private long duration;//时长
    /**
     * Filled from the IS_PRIVATE column. The setter for it is named setPrivate.
     */
    private int isPrivate;//是否私密

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getWidth() {
        return width;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * Null or a non-MediaInfo falls back to Object.equals, which is false for both. Two objects
     * that differ only in size, date, cover or dimensions are equal. TextUtils.equals treats two
     * null strings as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof MediaInfo)){
            return super.equals(obj);
        }
        MediaInfo data = (MediaInfo) obj;
        return (id == data.getId()) && TextUtils.equals(type, data.getType()) && TextUtils.equals(path, data.getPath());
    }

    // The same fields as equals, so equal objects hash alike.
    @Override
    public int hashCode() {
        return Objects.hash(id, type, path);
    }
}
