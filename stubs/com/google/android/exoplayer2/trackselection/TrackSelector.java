// Stand-in for ExoPlayer 2.7 (not served): the track selector type.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
