/*
 * The playback contract the plugin drives: load a URI, control playback and volume, query
 * position, duration, buffering and format, and receive errors and state changes through one
 * registered listener.
 */
package com.netease.video;

import android.view.Surface;

import com.google.android.exoplayer2.Format;

public interface VideoPlayer {
    interface EventListener {
        void onError(Exception e);
        void onStateChanged(boolean playWhenReady, int playbackState);
    }

    void setDataSource(String uriString);
    void play();
    void pause();
    void seekTo(long location);
    void setVolume(double value);
    long getPosition();
    void release();
    void setSurface(Surface surface);
    int getBufferedPercentage();
    int getDuration();
    Format getVideoFormat();
    void dispose();

    void setListener(EventListener listener);
    void clearListener();

    void setPlaybackSpeed(double speed);
}
