// Stand-in for the object-storage upload SDK (not in the tree; names as its callers use them): what to upload to: content type, upload token, bucket and object name.
package com.netease.cloud.nos.android.b;

public class i {
    String contentType;
    String token;
    String bucket;
    String object;

    public void a(String contentType) {
        this.contentType = contentType;
    }

    public void b(String token) {
        this.token = token;
    }

    public void c(String bucket) {
        this.bucket = bucket;
    }

    public void d(String object) {
        this.object = object;
    }
}
