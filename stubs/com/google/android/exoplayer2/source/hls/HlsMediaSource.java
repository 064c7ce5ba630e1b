// Stand-in for ExoPlayer 2.7 (not served): an HLS stream; the stand-in reads the master and first media playlist (duration, variant size).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.UriUtil;

import java.io.IOException;

public final class HlsMediaSource implements MediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory);
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Info read() throws IOException {
        HlsPlaylist playlist = load(uri);
        Format format = null;
        if (playlist instanceof HlsMasterPlaylist) {
            HlsMasterPlaylist master = (HlsMasterPlaylist) playlist;
            if (master.variants.isEmpty()) throw new IOException("No variant in " + uri);
            // Only the first variant is read here; ExoPlayer loads the playlists of the variants
            // its track selection picks and can switch between them.
            format = master.variants.get(0).format;
            playlist = load(UriUtil.resolveToUri(master.baseUri, master.variants.get(0).url));
        }
        return new Info(((HlsMediaPlaylist) playlist).durationUs / 1000, format);
    }

    private HlsPlaylist load(Uri playlistUri) throws IOException {
        ParsingLoadable<HlsPlaylist> loadable =
                new ParsingLoadable<>(dataSourceFactory.createDataSource(), playlistUri, 4, new HlsPlaylistParser());
        loadable.load();
        return loadable.getResult();
    }
}
