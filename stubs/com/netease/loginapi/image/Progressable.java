// Stand-in for the URS sign-in SDK: progress of an image download (0..1, or -1 for an unknown length).
package com.netease.loginapi.image;

public interface Progressable {
    void onProgress(float percent);
}
