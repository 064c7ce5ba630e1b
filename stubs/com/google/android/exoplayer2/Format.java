// Stand-in for ExoPlayer 2.7 (not served): the video format a source describes.
package com.google.android.exoplayer2;

public final class Format {
    public final int width;
    public final int height;
    public final int rotationDegrees;

    public Format(int width, int height, int rotationDegrees) {
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
    }
}
