// Stand-in for the URS sign-in SDK: one image request (URL, query parameters, compression, progress).
package com.netease.loginapi.image;

import java.util.Map;

public class TaskInput {
    public String uri;
    public Map<String, String> params;
    private final ImageCompressArgs compressArgs;
    private final Progressable progressable;

    public TaskInput(String uri, Map<String, String> params, ImageCompressArgs compressArgs, Progressable progressable) {
        this.uri = uri;
        this.params = params;
        this.compressArgs = compressArgs;
        this.progressable = progressable;
    }

    public ImageCompressArgs getCompressArgs() {
        return compressArgs;
    }

    public Progressable getProgressable() {
        return progressable;
    }
}
