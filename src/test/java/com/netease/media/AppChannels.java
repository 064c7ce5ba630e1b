/*
 * Starts MainActivity under Robolectric and plays the Dart side of its Flutter engine. Messages
 * the app sends towards Dart go to the messenger given to DartExecutor.setDartSide, where they are
 * decoded and stored per channel. call encodes a method call, passes it to the engine as if from
 * Dart and decodes the reply. The fake side is set before the activity is built, so messages sent
 * during setup are caught, and close clears it only after the activity is destroyed. The static
 * map and await are shared helpers for building arguments and polling the main looper.
 */
package com.netease.media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.newsappf.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodCodec;
import io.flutter.plugin.common.StandardMethodCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The app as Robolectric starts it (BaseApp + MainActivity, plug-ins from the registrant), seen from Dart. */
public class AppChannels {
    public final ActivityController<MainActivity> controller;
    public final FlutterEngine engine;
    /** Per event channel: success values, FlutterException for errors, "end" for end of stream. */
    public final Map<String, List<Object>> events = new HashMap<>();

    public AppChannels() {
        DartExecutor.setDartSide(new BinaryMessenger() {
            public void send(String channel, ByteBuffer message) {
                send(channel, message, null);
            }

            public synchronized void send(String channel, ByteBuffer message, BinaryReply reply) {
                Object event;
                try {
                    // A null message is stored as "end", the end-of-stream signal on an event
                    // channel; error envelopes throw FlutterException when decoded, and the
                    // exception itself is stored.
                    event = message == null ? "end" : StandardMethodCodec.INSTANCE.decodeEnvelope(message);
                } catch (FlutterException e) {
                    event = e;
                }
                events.computeIfAbsent(channel, k -> new ArrayList<>()).add(event);
            }

            public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            }
        });
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        engine = controller.get().getFlutterEngine();
    }

    /** Dart -> app; answers the result, a FlutterException, "notImplemented" or "no reply". */
    public Object call(String channel, MethodCodec codec, String method, Object args) {
        // The reply is read as soon as handleMessageFromDart returns, so only replies given before
        // it returns are seen; any later reply leaves "no reply".
        Object[] result = {"no reply"};
        engine.getDartExecutor().handleMessageFromDart(channel, codec.encodeMethodCall(new MethodCall(method, args)), reply -> {
            try {
                // Under Flutter's method-channel convention, a null reply means no handler
                // implemented the method.
                result[0] = reply == null ? "notImplemented" : codec.decodeEnvelope(reply);
            } catch (FlutterException e) {
                result[0] = e;
            }
        });
        return result[0];
    }

    public Object call(String channel, String method, Object args) {
        return call(channel, StandardMethodCodec.INSTANCE, method, args);
    }

    public void listen(String eventChannel) {
        // Sending "listen" on an event channel makes the app's stream handler start, so events
        // after this point are recorded.
        call(eventChannel, "listen", null);
    }

    public synchronized List<Object> events(String channel) {
        // A copy is returned, so callers can iterate it while the messenger keeps adding events.
        return new ArrayList<>(events.getOrDefault(channel, new ArrayList<>()));
    }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // The arguments are read as key, value pairs: map("path", p) gives {path=p}. An odd count
        // throws ArrayIndexOutOfBoundsException, and a key that is not a String throws
        // ClassCastException.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Runs the main looper until the value is non-null and not false. */
    public static <T> T await(Callable<T> until) throws Exception {
        // The deadline is 10 seconds. Each round idles the main looper, then sleeps 10 ms so
        // background threads can post their work.
        long end = System.currentTimeMillis() + 10000;
        T value;
        while ((value = until.call()) == null || Boolean.FALSE.equals(value)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return value;
    }

    public void close() {
        // The activity is taken through pause, stop and destroy before the fake Dart side is
        // removed, so messages sent during teardown still have somewhere to go.
        controller.pause().stop().destroy();
        DartExecutor.setDartSide(null);
    }
}
