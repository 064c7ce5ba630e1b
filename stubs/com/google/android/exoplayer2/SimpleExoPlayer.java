// Stand-in for ExoPlayer 2.7 (not served): a player that reads its source on a loader thread (a
// source that cannot be read gives onPlayerError, a readable one becomes READY with the duration
// and video format it describes) and moves its position with the clock while it plays. It does
// not decode or render.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final ExecutorService loader = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ExoPlayer:Loader");
        t.setDaemon(true);
        return t;
    });
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfMedia = this::onEnded;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private int generation;
    private long durationMs = C.TIME_UNSET;
    private Format videoFormat;
    private long basePositionMs;
    private long clockStartMs;
    private float speed = 1f;

    protected SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Empty in this stub; ExoPlayer applies the attributes to its audio output.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes) {
    }

    /**
     * Ignored in this stub; ExoPlayer turns the stream type into audio attributes.
     */
    @Deprecated
    public void setAudioStreamType(int streamType) {
    }

    public void prepare(MediaSource mediaSource) {
        if (released) return;
        final int prepared = ++generation;
        handler.removeCallbacks(endOfMedia);
        basePositionMs = 0;
        durationMs = C.TIME_UNSET;
        videoFormat = null;
        setState(STATE_BUFFERING);
        loader.execute(() -> {
            MediaSource.Info info = null;
            IOException error = null;
            try {
                info = mediaSource.read();
            } catch (IOException | RuntimeException e) {
                error = e instanceof IOException ? (IOException) e : new IOException(e);
            }
            final MediaSource.Info result = info;
            final IOException failure = error;
            handler.post(() -> {
                if (released || prepared != generation) return;
                if (failure != null) {
                    setState(STATE_IDLE);
                    ExoPlaybackException e = new ExoPlaybackException(failure);
                    for (EventListener l : listeners) l.onPlayerError(e);
                    return;
                }
                durationMs = result.durationMs;
                videoFormat = result.format;
                clockStartMs = SystemClock.elapsedRealtime();
                setState(STATE_READY);
                scheduleEnd();
            });
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) return;
        holdPosition();
        this.playWhenReady = playWhenReady;
        notifyState();
        scheduleEnd();
    }

    public void seekTo(long positionMs) {
        if (released) return;
        basePositionMs = durationMs == C.TIME_UNSET ? Math.max(0, positionMs) : Math.max(0, Math.min(positionMs, durationMs));
        clockStartMs = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED) setState(STATE_READY);
        scheduleEnd();
    }

    /**
     * Ignored in this stub; ExoPlayer scales its audio output by the volume.
     */
    public void setVolume(float volume) {
    }

    public long getCurrentPosition() {
        long position = basePositionMs;
        if (isRunning()) position += (long) ((SystemClock.elapsedRealtime() - clockStartMs) * speed);
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        loader.shutdownNow();
        state = STATE_IDLE;
    }

    /**
     * Ignored in this stub; ExoPlayer renders decoded video into the given surface.
     */
    public void setVideoSurface(Surface surface) {
    }

    /** The source is read whole when it becomes ready, so it is buffered to its end from then on. */
    public int getBufferedPercentage() {
        return state == STATE_READY || state == STATE_ENDED ? 100 : 0;
    }

    public long getDuration() {
        return durationMs;
    }

    public Format getVideoFormat() {
        return videoFormat;
    }

    /**
     * Only the speed is used and no listener hears of it; ExoPlayer also applies the pitch and
     * reports the change through onPlaybackParametersChanged.
     */
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        holdPosition();
        speed = playbackParameters.speed;
        scheduleEnd();
    }

    private boolean isRunning() {
        return playWhenReady && state == STATE_READY;
    }

    private void holdPosition() {
        basePositionMs = getCurrentPosition();
        clockStartMs = SystemClock.elapsedRealtime();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (isRunning() && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endOfMedia, (long) Math.ceil((durationMs - getCurrentPosition()) / speed));
        }
    }

    private void onEnded() {
        basePositionMs = durationMs;
        setState(STATE_ENDED);
    }

    private void setState(int state) {
        this.state = state;
        notifyState();
    }

    private void notifyState() {
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }
}
