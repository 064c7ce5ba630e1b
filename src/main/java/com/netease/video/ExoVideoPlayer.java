/*
 * Wraps one shared SimpleExoPlayer behind VideoPlayer and hands it out through a lazily built
 * singleton. setDataSource picks a local or an HTTP data source factory, optionally wraps it in
 * the static cache, infers the stream type from the URI and prepares the player. Control and query
 * methods forward to the player while it exists, and queries answer 0 or null once it is gone.
 * Player errors and state changes go to whichever listener is set at that moment. dispose releases
 * the player and clears the singleton, so the next getInstance builds a fresh one.
 */
package com.netease.video;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoVideoPlayer implements VideoPlayer {
    /**
     * Double-checked under the class lock with this volatile field, so concurrent first calls
     * build only one player.
     */
    private static volatile ExoVideoPlayer instance;

    /**
     * The context matters only when a new instance is built, on the first call or the first after
     * dispose; later calls ignore it.
     */
    public static ExoVideoPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (ExoVideoPlayer.class) {
                if (instance == null) {
                    instance = new ExoVideoPlayer(context);
                }
            }
        }
        return instance;
    }

    // Static, so the preload cache outlives dispose() and reaches the next instance.
    private static Cache cache;

    /**
     * An instance method writing the static field, so it affects setDataSource on this and any
     * later instance, and null turns caching off for sources set afterwards.
     */
    public void setCache(Cache cache) {
        ExoVideoPlayer.cache = cache;
    }

    private SimpleExoPlayer player;
    private Context context;

    private EventListener listener;

    /**
     * The listener below reads the field at event time, so a listener set after construction still
     * gets events.
     */
    public ExoVideoPlayer(Context context) {
        this.context = context.getApplicationContext();
        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());
        configureAudio(player);
        player.addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (listener != null) {
                    listener.onStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private static void configureAudio(SimpleExoPlayer player) {
        // From API 21 the player takes audio attributes marked as movie content; older releases
        // only accept a stream type, here the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            player.setAudioAttributes(new AudioAttributes.Builder().setContentType(C.CONTENT_TYPE_MOVIE).build());
        } else {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    public void setDataSource(String uriString) {
        // A null URI leaves the current source unchanged.
        if (uriString == null) return;

        Uri uri = Uri.parse(uriString);
        DataSource.Factory dataSourceFactory;
        // Asset and file URIs, and plain paths without a scheme, need the context-aware factory.
        // Any other scheme goes over HTTP, and the trailing true allows cross-protocol redirects.
        if (uri.getScheme() == null || uri.getScheme().equals("asset") || uri.getScheme().equals("file")) {
            dataSourceFactory = new DefaultDataSourceFactory(context, "ExoPlayer");
        } else {
            dataSourceFactory = new DefaultHttpDataSourceFactory("ExoPlayer", null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                    DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        }
        if (cache != null) {
            // Reads go through the shared cache; FLAG_IGNORE_CACHE_ON_ERROR bypasses the cache
            // after a cache error, and 20 * 1024 * 1024 = 20,971,520 bytes caps each cache file.
            dataSourceFactory = new CacheDataSourceFactory(cache, dataSourceFactory, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, 20 * 1024 * 1024);
        }

        MediaSource mediaSource = buildMediaSource(uri, dataSourceFactory, context);
        // Preparing replaces any earlier source, and playback only starts once play sets
        // playWhenReady.
        player.prepare(mediaSource);
    }

    @Override
    public void play() {
        if (player != null)
            player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        if (player != null)
            player.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(long location) {
        if (player != null)
            player.seekTo(location);
    }

    @Override
    public void setVolume(double value) {
        // Clamped to the range 0 to 1, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
        float volume = (float) Math.max(0.0, Math.min(1.0, value));
        if (player != null)
            player.setVolume(volume);
    }

    @Override
    public long getPosition() {
        // The position in milliseconds, or 0 once dispose has cleared the player.
        return player != null
                ? player.getCurrentPosition()
                : 0;
    }

    @Override
    public void release() {
        // Frees the player but keeps the reference and the singleton, and drops the listener;
        // dispose clears both as well.
        if (player != null) {
            player.release();
        }
        clearListener();
    }

    @Override
    public void dispose() {
        release();
        // With player null, every control method does nothing and queries answer 0 or null; with
        // instance null, getInstance builds a new player.
        player = null;
        instance = null;
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null)
            player.setVideoSurface(surface);
    }

    @Override
    public int getBufferedPercentage() {
        return player != null
                ? player.getBufferedPercentage()
                : 0;
    }

    @Override
    public int getDuration() {
        // While the duration is unknown (C.TIME_UNSET) this gives 0, as without a player.
        return player != null && player.getDuration() != C.TIME_UNSET
                ? (int) player.getDuration()
                : 0;
    }

    @Override
    public Format getVideoFormat() {
        return player != null
                ? player.getVideoFormat()
                : null;
    }

    @Override
    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void setPlaybackSpeed(double speed) {
        // Pitch stays at 1, so only speed changes, e.g. 2.0 plays twice as fast at normal pitch.
        PlaybackParameters param = new PlaybackParameters((float) speed, 1f);
        if (player != null)
            player.setPlaybackParameters(param);
    }

    private MediaSource buildMediaSource(
            Uri uri, DataSource.Factory mediaDataSourceFactory, Context context) {
        // The stream type comes from the extension of the last path segment, e.g. a segment ending
        // in .m3u8 gives HLS, .mpd gives DASH, and a plain file such as clip.mp4 falls to
        // TYPE_OTHER.
        int type = Util.inferContentType(uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_DASH:
                // DASH and SmoothStreaming load chunks through the given factory and their
                // manifests through a DefaultDataSourceFactory that wraps it.
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        new DefaultDataSourceFactory(context, null, mediaDataSourceFactory))
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        new DefaultDataSourceFactory(context, null, mediaDataSourceFactory))
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                // Progressive files are parsed by the default set of container extractors.
                return new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                        .setExtractorsFactory(new DefaultExtractorsFactory())
                        .createMediaSource(uri);
            default: {
                // Thrown for any type not handled above; being unchecked, it passes up through
                // setDataSource to its caller.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }
}
