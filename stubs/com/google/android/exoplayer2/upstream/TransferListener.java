// Stand-in for ExoPlayer 2.7 (not served): the transfer listener type (passed as null).
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
