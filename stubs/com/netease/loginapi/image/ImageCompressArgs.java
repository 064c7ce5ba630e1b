// Stand-in for the URS sign-in SDK: how an image is compressed (largest width and height, JPEG quality 0-100).
package com.netease.loginapi.image;

public class ImageCompressArgs {
    public final int maxWidth;
    public final int maxHeight;
    public final int quality;

    public ImageCompressArgs(int maxWidth, int maxHeight, int quality) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.quality = quality;
    }
}
