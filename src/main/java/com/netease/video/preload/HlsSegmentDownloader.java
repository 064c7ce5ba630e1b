/*
 * Extends ExoPlayer's SegmentDownloader to plan an HLS download that stops after the first
 * segmentCount media segments of each playlist. getManifest loads the URI as a master playlist,
 * wrapping a lone media playlist in a single-variant master. getAllRepresentationKeys lists the
 * variant, audio and subtitle URLs as keys. getSegments resolves each key against the master base
 * URI and loads its media playlist. It then emits entries for that playlist file, its
 * initialization segment and the leading media segments, putting an encryption key before the
 * first segment that uses it.
 */
package com.netease.video.preload;

import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.SegmentDownloader;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.UriUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HlsSegmentDownloader extends SegmentDownloader {
    /**
     * Maximum number of media segments taken per playlist; zero or a negative value means all of
     * them.
     */
    private int segmentCount;

    public HlsSegmentDownloader(Uri m3u8Uri, DownloaderConstructorHelper constructorHelper, int segmentCount) {
        super(m3u8Uri, constructorHelper);
        this.segmentCount = segmentCount;
    }

    /**
     * Keys are the URL strings exactly as written in the master playlist, possibly relative;
     * collectSegments resolves them later.
     */
    public String[] getAllUrls() throws IOException {
        ArrayList<String> urls = new ArrayList<>();
        HlsMasterPlaylist masterPlaylist = (HlsMasterPlaylist) this.getManifest();
        addUrls(masterPlaylist.variants, urls);
        addUrls(masterPlaylist.audios, urls);
        addUrls(masterPlaylist.subtitles, urls);
        return urls.toArray(new String[urls.size()]);
    }

    protected HlsMasterPlaylist loadMasterPlaylist(DataSource dataSource, Uri manifestUri) throws IOException {
        HlsPlaylist playlist = loadPlaylist(dataSource, manifestUri);
        if (playlist instanceof HlsMasterPlaylist) {
            return (HlsMasterPlaylist) playlist;
        } else {
            // A media playlist given directly becomes a one-variant master built from its base
            // URI, so the same flow handles both kinds of input.
            return HlsMasterPlaylist.createSingleVariantMasterPlaylist(playlist.baseUri);
        }
    }

    protected List<Segment> collectSegments(DataSource dataSource, HlsMasterPlaylist masterPlaylist, String[] urls, boolean allowIncompleteList) throws InterruptedException, IOException {
        // Shared across all playlists, so a key used by several variants is downloaded only once.
        HashSet<Uri> seenEncryptionKeyUris = new HashSet<>();
        ArrayList<Segment> segments = new ArrayList<>();

        for (String url : urls) {
            Uri uri = UriUtil.resolveToUri(masterPlaylist.baseUri, url);
            HlsMediaPlaylist mediaPlaylist = null;

            try {
                mediaPlaylist = (HlsMediaPlaylist) loadPlaylist(dataSource, uri);
            } catch (IOException e) {
                // With allowIncompleteList a failed load is swallowed: mediaPlaylist stays null,
                // and only the playlist's own URI entry is added.
                if (!allowIncompleteList) {
                    throw e;
                }
            }

            // The playlist file itself is cached too; Long.MIN_VALUE stands in for the start time
            // when the load failed.
            segments.add(new Segment(mediaPlaylist != null ? mediaPlaylist.startTimeUs : Long.MIN_VALUE, new DataSpec(uri)));
            if (mediaPlaylist != null) {
                HlsMediaPlaylist.Segment initializationSegment = mediaPlaylist.initializationSegment;
                if (initializationSegment != null) {
                    addSegment(segments, mediaPlaylist, initializationSegment, seenEncryptionKeyUris);
                }

                List<HlsMediaPlaylist.Segment> segmentList = mediaPlaylist.segments;
                // Example: segmentCount 3 gives 3 on a 10-segment playlist and 2 on a 2-segment
                // one, while 0 or -1 gives all 10.
                int limit = segmentCount > 0 ? Math.min(segmentCount, segmentList.size()) : segmentList.size();
                for(int i = 0 ; i < limit ; i++){
                    addSegment(segments, mediaPlaylist, segmentList.get(i), seenEncryptionKeyUris);
                }
            }
        }

        return segments;
    }

    private static HlsPlaylist loadPlaylist(DataSource dataSource, Uri uri) throws IOException {
        ParsingLoadable<HlsPlaylist> loadable = new ParsingLoadable<>(dataSource, uri, 4, new HlsPlaylistParser());
        // load() blocks the calling thread until the playlist is fetched and parsed.
        loadable.load();
        return loadable.getResult();
    }

    private static void addSegment(ArrayList<Segment> segments, HlsMediaPlaylist mediaPlaylist, HlsMediaPlaylist.Segment segment, HashSet<Uri> seenEncryptionKeyUris) {
        // Absolute start time, e.g. a playlist start of 10,000,000 µs plus a segment offset of
        // 4,000,000 µs gives 14,000,000 µs.
        long startTimeUs = mediaPlaylist.startTimeUs + segment.relativeStartTimeUs;
        if (segment.fullSegmentEncryptionKeyUri != null) {
            Uri keyUri = UriUtil.resolveToUri(mediaPlaylist.baseUri, segment.fullSegmentEncryptionKeyUri);
            // HashSet.add returns false for a key URI already emitted, so each key appears once
            // across the whole download.
            if (seenEncryptionKeyUris.add(keyUri)) {
                segments.add(new Segment(startTimeUs, new DataSpec(keyUri)));
            }
        }

        Uri segmentUri = UriUtil.resolveToUri(mediaPlaylist.baseUri, segment.url);
        // The byte-range offset and length limit the DataSpec to the segment's slice when the
        // playlist uses byte ranges.
        segments.add(new Segment(startTimeUs, new DataSpec(segmentUri, segment.byterangeOffset, segment.byterangeLength, null)));
    }

    /**
     * Copies each URL string unchanged in playlist order; duplicates are kept.
     */
    private static void addUrls(List<HlsMasterPlaylist.HlsUrl> variants, ArrayList<String> urls) {
        for(int i = 0; i < variants.size(); ++i) {
            HlsMasterPlaylist.HlsUrl variant = variants.get(i);
            urls.add(variant.url);
        }

    }

    @Override
    public Object[] getAllRepresentationKeys() throws IOException {
        return getAllUrls();
    }

    @Override
    protected Object getManifest(DataSource dataSource, Uri uri) throws IOException {
        return loadMasterPlaylist(dataSource, uri);
    }

    @Override
    protected List getSegments(DataSource dataSource, Object playlist, Object[] keys, boolean allowIncompleteList) throws IOException, InterruptedException {
        return collectSegments(dataSource, (HlsMasterPlaylist) playlist, (String[]) keys, allowIncompleteList);
    }
}
