// Stand-in for ExoPlayer 2.7 (not served): reads an opened DataSource as an InputStream.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;

public final class DataSourceInputStream extends InputStream {
    private final DataSource dataSource;
    private final byte[] one = new byte[1];

    /**
     * Expects an opened source; ExoPlayer's version takes a DataSpec and opens it.
     */
    public DataSourceInputStream(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public int read() throws IOException {
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n;
        do {
            n = dataSource.read(buffer, offset, length);
        } while (n == 0 && length > 0);
        return n;
    }
}
