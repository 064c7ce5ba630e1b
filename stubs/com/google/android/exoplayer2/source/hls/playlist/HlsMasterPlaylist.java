// Stand-in for ExoPlayer 2.7 (not served): an HLS master playlist: variant, audio and subtitle playlist URLs.
package com.google.android.exoplayer2.source.hls.playlist;

import com.google.android.exoplayer2.Format;

import java.util.Collections;
import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist {

    public static final class HlsUrl {
        public final String url;
        public final Format format;

        public HlsUrl(String url, Format format) {
            this.url = url;
            this.format = format;
        }
    }

    public final List<HlsUrl> variants;
    public final List<HlsUrl> audios;
    public final List<HlsUrl> subtitles;

    public HlsMasterPlaylist(String baseUri, List<HlsUrl> variants, List<HlsUrl> audios, List<HlsUrl> subtitles) {
        super(baseUri);
        this.variants = Collections.unmodifiableList(variants);
        this.audios = Collections.unmodifiableList(audios);
        this.subtitles = Collections.unmodifiableList(subtitles);
    }

    /**
     * The variant's format is null in this stub; ExoPlayer gives it a format with the playlist's
     * container MIME type.
     */
    public static HlsMasterPlaylist createSingleVariantMasterPlaylist(String variantUrl) {
        return new HlsMasterPlaylist(null, Collections.singletonList(new HlsUrl(variantUrl, null)),
                Collections.<HlsUrl>emptyList(), Collections.<HlsUrl>emptyList());
    }
}
