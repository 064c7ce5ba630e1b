// Stand-in for the object-storage upload SDK (not in the tree; names as its callers use them): the upload callback (runs on the main thread).
package com.netease.cloud.nos.android.b;

public interface c {
    /** Progress: bytes the server has taken of the total. */
    void a(Object fileParam, long current, long total);

    /** The server gave the upload a new context (used to resume it). */
    void a(Object fileParam, String oldUploadContext, String newUploadContext);

    /** Success. */
    void a(b_2 result);

    /** Failure. */
    void b(b_2 result);

    /** Cancelled. */
    void c(b_2 result);
}
