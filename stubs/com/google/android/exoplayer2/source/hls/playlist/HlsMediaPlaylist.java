// Stand-in for ExoPlayer 2.7 (not served): an HLS media playlist and its segments.
package com.google.android.exoplayer2.source.hls.playlist;

import java.util.Collections;
import java.util.List;

/**
 * Only the start time, duration and segments are kept here; ExoPlayer's playlist also carries
 * media sequence, target duration, end tag and playlist type.
 */
public final class HlsMediaPlaylist extends HlsPlaylist {

    public static final class Segment {
        public final String url;
        public final long durationUs;
        public final long relativeStartTimeUs;
        public final String fullSegmentEncryptionKeyUri;
        public final long byterangeOffset;
        public final long byterangeLength;

        public Segment(String url, long durationUs, long relativeStartTimeUs, String fullSegmentEncryptionKeyUri,
                       long byterangeOffset, long byterangeLength) {
            this.url = url;
            this.durationUs = durationUs;
            this.relativeStartTimeUs = relativeStartTimeUs;
            this.fullSegmentEncryptionKeyUri = fullSegmentEncryptionKeyUri;
            this.byterangeOffset = byterangeOffset;
            this.byterangeLength = byterangeLength;
        }
    }

    public final long startTimeUs;
    public final long durationUs;
    public final Segment initializationSegment;
    public final List<Segment> segments;

    public HlsMediaPlaylist(String baseUri, long startTimeUs, Segment initializationSegment, List<Segment> segments) {
        super(baseUri);
        this.startTimeUs = startTimeUs;
        this.initializationSegment = initializationSegment;
        this.segments = Collections.unmodifiableList(segments);
        this.durationUs = segments.isEmpty() ? 0
                : segments.get(segments.size() - 1).relativeStartTimeUs + segments.get(segments.size() - 1).durationUs;
    }
}
