// Stand-in for ExoPlayer 2.7 (not served): the error a player reports when its source cannot be read.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
