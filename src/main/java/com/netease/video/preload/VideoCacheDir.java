package com.netease.video.preload;

import android.content.Context;

import java.io.File;

/**
 * Folder of the preload cache that the player also reads: one level under the app cache dir, so
 * initCache's mkdir can create it.
 */
public class VideoCacheDir {

    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "video_preload");
    }
}
