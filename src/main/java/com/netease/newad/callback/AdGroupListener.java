package com.netease.newad.callback;

import com.netease.newad.bo.PreloadItem;

import java.util.List;

public interface AdGroupListener {
    /**
     * Receives the preload lists of images, videos and zips.
     */
    void onGroupsLoaded(final List<PreloadItem> images,
                        final List<PreloadItem> videos,
                        final List<PreloadItem> zips);
}
