// Stand-in for the URS sign-in SDK: the image loader contract.
package com.netease.loginapi.image;

public interface ImageLoader {
    /** Bytes of image data a loader may hold in memory (it buffers up to a third of it). */
    int MAX_IN_MEM_SIZE = 6 * 1024 * 1024;

    ImageResult fetch(TaskInput input) throws ImageException;

    void stop();
}
