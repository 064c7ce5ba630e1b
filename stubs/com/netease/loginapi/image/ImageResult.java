// Stand-in for the URS sign-in SDK: an image task's result (its cache file, empty if none, and the bitmap).
package com.netease.loginapi.image;

import android.graphics.Bitmap;

public class ImageResult {
    public final String path;
    public final Bitmap bitmap;

    public ImageResult(String path, Bitmap bitmap) {
        this.path = path;
        this.bitmap = bitmap;
    }
}
