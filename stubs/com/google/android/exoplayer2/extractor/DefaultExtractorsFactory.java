// Stand-in for ExoPlayer 2.7 (not served): the default extractors (this stand-in reads MP4).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
