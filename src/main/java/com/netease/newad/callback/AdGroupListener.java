package com.netease.newad.callback;

import com.netease.newad.bo.PreloadItem;

import java.util.List;

public interface AdGroupListener {
    /**
     * Receives the preload items together with separate image and video file lists.
     */
    void onGroupsLoaded(final List<PreloadItem> preloadItems,
                        final List<PreloadItem> image_files,
                        final List<PreloadItem> video_files);
}
