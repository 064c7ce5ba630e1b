// Stand-in for ExoPlayer 2.7 (not served): a source of bytes read by DataSpec.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the spec and returns the bytes it holds, or C.LENGTH_UNSET. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the bytes read, or C.RESULT_END_OF_INPUT at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
