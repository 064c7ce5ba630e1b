// Stand-in for ExoPlayer 2.7 (not served): a cache of whole resources kept as files, one per cache key.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.IOException;

public interface Cache {
    /** The kept file for the key (marked as just used), or null when it is not cached. */
    File getCachedFile(String key);

    /** A new temporary file to write a resource into. */
    File startFile() throws IOException;

    /** Keeps the written file under the key and lets the evictor trim the cache. */
    void commitFile(File file, String key) throws IOException;
}
