// Stand-in for ExoPlayer 2.7 (not served): loads a URI through a DataSource and parses it.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class ParsingLoadable<T> {
    public interface Parser<T> {
        T parse(Uri uri, InputStream inputStream) throws IOException;
    }

    private final DataSource dataSource;
    private final Uri uri;
    private final Parser<? extends T> parser;
    private T result;

    public ParsingLoadable(DataSource dataSource, Uri uri, int type, Parser<? extends T> parser) {
        this.dataSource = dataSource;
        this.uri = uri;
        this.parser = parser;
    }

    public void load() throws IOException {
        dataSource.open(new DataSpec(uri));
        try {
            InputStream in = new DataSourceInputStream(dataSource);
            result = parser.parse(uri, in);
            // Reads to the end so a caching source keeps the whole resource.
            byte[] rest = new byte[4096];
            while (in.read(rest, 0, rest.length) != -1) { }
        } finally {
            dataSource.close();
        }
    }

    public T getResult() {
        return result;
    }
}
