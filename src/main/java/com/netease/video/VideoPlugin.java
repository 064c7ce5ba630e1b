/*
 * Bridges Flutter to one shared video player. Calls on the "video" method channel land in
 * onMethodCall, where "create" lazily builds the player, a texture and its surface and loads a
 * source, and every other call except "init" needs that player and goes through handleMethod.
 * Player state changes become event maps that pass through the buffer to the "video/videoEvents"
 * event channel and also switch the keep-screen-on flag. The plugin also reads and sets the music
 * stream volume and the window brightness. releasePlayer tears everything down on "dispose", on
 * activity detach and on engine detach, and the next "create" builds it again.
 */
package com.netease.video;

import android.app.Activity;
import android.media.AudioManager;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VideoPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    private VideoPlayer videoPlayer;
    /**
     * Created once and never replaced, so each event channel made by setupPlayer feeds this same
     * buffer.
     */
    private final EventBuffer eventBuffer = new EventBuffer();
    private TextureRegistry.SurfaceTextureEntry textureEntry;
    private FlutterPluginBinding flutterBinding;
    private ActivityPluginBinding activityBinding;
    private Surface surface;
    private EventChannel eventChannel;
    /**
     * False until the first ready state after "create", which then sends "initialized"; later
     * ready states send "videoReady".
     */
    private boolean initialized;
    private AudioManager audioManager;
    /**
     * Read once by ensureAudioManager; setSystemVolume clamps to it.
     */
    private int maxVolume;
    /**
     * Cached by ensureWindow; cleared by releasePlayer and on reattach.
     */
    private Window window;

    private void setupPlayer() {
        // Needs the engine binding, and runs only until videoPlayer is set; releasePlayer clears
        // it again.
        if (flutterBinding == null) return;
        if (videoPlayer != null) return;

        // getInstance returns the shared player, so an instance not yet cleared by dispose is
        // reused here.
        videoPlayer = ExoVideoPlayer.getInstance(flutterBinding.getApplicationContext());
        textureEntry = flutterBinding.getTextureRegistry().createSurfaceTexture();
        surface = new Surface(textureEntry.surfaceTexture());
        videoPlayer.setSurface(surface);

        // Each setup registers a fresh handler: onListen points the buffer at the Dart sink and
        // flushes what was queued, and onCancel detaches it so events queue again.
        eventChannel = new EventChannel(flutterBinding.getBinaryMessenger(), "video/videoEvents");
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventChannel.EventSink eventSink) {
                VideoPlugin.this.eventBuffer.setSink(eventSink);
            }

            @Override
            public void onCancel(Object o) {
                VideoPlugin.this.eventBuffer.setSink(null);
            }
        });

        videoPlayer.setListener(new VideoPlayer.EventListener() {
            @Override
            public void onError(Exception e) {
                if (eventBuffer == null)
                    return;
                eventBuffer.error("VideoError", "Video player had error " + e, null);
            }

            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                // Buffering reports progress, the first ready state after "create" sends
                // "initialized", later ones send "videoReady", and ended sends "completed"; idle
                // sends nothing, but every state reaches handlePlayerState.
                if (playbackState == Player.STATE_BUFFERING) {
                    sendBufferingUpdate();
                } else if (playbackState == Player.STATE_READY) {
                    if (!initialized) {
                        initialized = true;
                        sendInitialized(playWhenReady);
                    } else {
                        sendVideoReady();
                    }
                } else if (playbackState == Player.STATE_ENDED) {
                    sendCompleted();
                }
                handlePlayerState(playWhenReady, playbackState);
            }
        });

    }

    private void sendInitialized(boolean playWhenReady) {
        Map<String, Object> event = new HashMap<>();
        event.put("event", "initialized");
        // Duration is 0 while the player does not yet know it.
        event.put("duration", videoPlayer.getDuration());
        event.put("playWhenReady", playWhenReady);
        // Width and height are left out when the player has no video format.
        if (videoPlayer.getVideoFormat() != null) {
            Format format = videoPlayer.getVideoFormat();
            int width = format.width;
            int height = format.height;
            int rotationDegrees = format.rotationDegrees;
            // Switch the width/height if video was taken in portrait mode
            if (rotationDegrees == 90 || rotationDegrees == 270) {
                // E.g. a 1920x1080 format with rotation 90 is sent as width 1080 and height 1920.
                width = videoPlayer.getVideoFormat().height;
                height = videoPlayer.getVideoFormat().width;
            }
            event.put("width", width);
            event.put("height", height);
        }
        eventBuffer.success(event);
    }

    private void sendBufferingUpdate() {
        Map<String, Object> event = new HashMap<>();
        event.put("event", "bufferingUpdate");
        int bufferedPercent = videoPlayer.getBufferedPercentage();
        // One range from 0 to the buffered percent, e.g. 42% buffered gives [[0, 42]]; the figure
        // is a percentage, not a time.
        event.put("values", Collections.singletonList(Arrays.asList(0, bufferedPercent)));
        eventBuffer.success(event);
    }

    private void sendVideoReady() {
        Map<String, Object> event = new HashMap<>();
        event.put("event", "videoReady");
        eventBuffer.success(event);
    }

    private void sendCompleted() {
        Map<String, Object> event = new HashMap<>();
        event.put("event", "completed");
        eventBuffer.success(event);
    }

    private void releasePlayer() {
        // Each step checks for null first, so this can run more than once, e.g. on "dispose" and
        // again on activity detach.
        if (textureEntry != null) {
            textureEntry.release();
            textureEntry = null;
        }
        if (eventChannel != null) {
            // Detaches this channel's handler, so listen and cancel from Dart no longer reach the
            // buffer.
            eventChannel.setStreamHandler(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (videoPlayer != null) {
            videoPlayer.clearListener();
            // dispose also nulls the singleton, so the next setupPlayer gets a newly built player.
            videoPlayer.dispose();
            videoPlayer = null;
        }
        window = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "init":
                // Answers with the id of the texture made by an earlier "create", so it relies on
                // setupPlayer having run.
                result.success(textureEntry.id());
                break;
            case "create":
                // Reset so the first ready state of the new source sends "initialized" again.
                initialized = false;
                String source;
                // An asset argument wins over uri and needs the engine binding to resolve its key;
                // with a package argument, the key is looked up in that package's assets.
                if (call.argument("asset") != null && flutterBinding != null) {
                    String assetLookupKey;
                    if (call.argument("package") != null) {
                        assetLookupKey = flutterBinding.getFlutterAssets().getAssetFilePathByName(call.argument("asset"), call.argument("package"));
                    } else {
                        assetLookupKey = flutterBinding.getFlutterAssets().getAssetFilePathByName(call.argument("asset"));
                    }
                    // The asset scheme makes ExoVideoPlayer read through its context-aware factory
                    // instead of HTTP.
                    source = "asset:///" + assetLookupKey;
                } else {
                    source = call.argument("uri");
                }
                // The first "create", or the first after releasePlayer, builds the player and
                // texture; later ones reuse them and only swap the source.
                if (videoPlayer == null) {
                    setupPlayer();
                }
                videoPlayer.setDataSource(source);
                result.success(textureEntry.id());
                break;
            default:
                // Every other method needs a live player.
                if (videoPlayer == null) {
                    result.error("Unknown textureId", "No video player associated with texture id", null);
                    return;
                }
                handleMethod(call, result, videoPlayer);
                break;
        }
    }

    private void handlePlayerState(boolean playWhenReady, int playbackState) {
        // The screen stays on only while ready and playing; idle, ended or paused clears it, and
        // buffering while playing leaves the flag as it was, e.g. a stall mid-playback keeps the
        // screen on.
        if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED || !playWhenReady) {
            setKeepScreenOn(false);
        } else if (playbackState == Player.STATE_READY){
            setKeepScreenOn(true);
        }
    }

    private void setKeepScreenOn(boolean keepScreenOn) {
        // Without an attached activity, the flag is left alone.
        if (activityBinding == null) return;
        Activity activity = activityBinding.getActivity();
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void handleMethod(MethodCall call, MethodChannel.Result result, VideoPlayer player) {
        switch (call.method) {
            case "setLooping":
                //video_plugin没有循环播放的功能
                result.success(null);
                break;
            case "setVolume":
                // The volume must arrive as a Double; ExoVideoPlayer clamps it to 0 to 1.
                player.setVolume((double)call.argument("volume"));
                result.success(null);
                break;
            case "play":
                player.play();
                result.success(null);
                break;
            case "pause":
                player.pause();
                result.success(null);
                break;
            case "seekTo":
                // The location arrives as an Integer in milliseconds and is widened to long.
                player.seekTo(((Integer) call.argument("location")).longValue());
                result.success(null);
                break;
            case "position":
                // Each position poll also pushes a buffering update, so Dart learns buffered
                // progress without a separate call.
                sendBufferingUpdate();
                result.success(player.getPosition());
                break;
            case "duration":
                result.success(player.getDuration());
                break;
            case "dispose":
                // Releases the player, texture and surface, so the next "create" sets up a new player.
                releasePlayer();
                result.success(null);
                break;
            case "setSystemVolume":
                // The volume is an Integer step of the music stream, clamped by setSystemVolume.
                setSystemVolume(call.argument("volume"));
                result.success(null);
                break;
            case "getSystemVolume":
                result.success(getSystemVolume());
                break;
            case "setBrightness":
                setBrightness(call.argument("brightness"));
                result.success(null);
                break;
            case "getBrightness":
                result.success(getBrightness());
                break;

            case "setPlaybackSpeed": {
                if (player != null) {
                    // Here the whole argument is the speed, not a named entry.
                    player.setPlaybackSpeed((Double) call.arguments);
                }
                result.success(true);
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    private void setSystemVolume(Integer volume) {
        ensureAudioManager();
        if (audioManager == null || volume == null) return;
        // Clamped to 0 through maxVolume, e.g. with a maximum of 15 a request of 20 becomes 15 and
        // -3 becomes 0; flag 0 shows no system volume panel.
        volume = Math.min(maxVolume, volume);
        volume = Math.max(0, volume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private Map<String, Object> getSystemVolume() {
        ensureAudioManager();
        Map<String, Object> map = new HashMap<>();
        // An empty map when no audio service is available, e.g. before the engine attaches.
        if (audioManager == null) return map;
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        map.put("maxVolume", maxVolume);
        map.put("curVolume", curVolume);
        return map;
    }

    private void ensureAudioManager() {
        // Cached after the first success, and maxVolume is read only then.
        if (audioManager != null) return;
        if (flutterBinding == null) return;
        audioManager = (AudioManager) flutterBinding.getApplicationContext().getSystemService(Activity.AUDIO_SERVICE);
        if (audioManager == null) return;
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void ensureWindow() {
        // The cached window is cleared in releasePlayer and on reattach, so a later Activity's
        // window is fetched again.
        if (window != null) return;
        if (activityBinding == null) return;
        window = activityBinding.getActivity().getWindow();
    }

    private void setBrightness(Double brightness) {
        ensureWindow();
        if (window == null || brightness == null) return;
        // Only the top is capped, so 1.7 becomes 1.0; values below 0 pass through, and the window
        // treats them as no override.
        double min = Math.min(1.0, brightness);
        WindowManager.LayoutParams layout = window.getAttributes();
        layout.screenBrightness = (float) min;
        window.setAttributes(layout);
    }

    private double getBrightness() {
        ensureWindow();
        // 0.0 when no activity is attached.
        if (window == null) return 0.0;
        WindowManager.LayoutParams layout = window.getAttributes();
        // Returns the window's own override, which is negative while none is set, not the system
        // brightness.
        return layout.screenBrightness;
    }

    // FlutterPlugin
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        this.flutterBinding = binding;
        // Only the method channel is set up here; the player and event channel wait for the first
        // "create".
        final MethodChannel methodChannel = new MethodChannel(binding.getBinaryMessenger(), "video");
        methodChannel.setMethodCallHandler(this);

    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Releases what no activity detach has released yet, and stops taking calls.
        releasePlayer();
        // A new channel with the same name clears the handler registered on the messenger under
        // that name.
        new MethodChannel(binding.getBinaryMessenger(), "video").setMethodCallHandler(null);
        flutterBinding = null;
    }

    // ActivityAware
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Kept for the keep-screen-on flag and the brightness window.
        activityBinding = binding;
    }

    /**
     * The player and the old binding stay as they are during a configuration change; the reattach
     * call then swaps in the new binding.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        activityBinding = binding;
        window = null;
    }

    @Override
    public void onDetachedFromActivity() {
        activityBinding = null;
        // Leaving the activity tears down playback, so the next "create" rebuilds it.
        releasePlayer();
    }

}
