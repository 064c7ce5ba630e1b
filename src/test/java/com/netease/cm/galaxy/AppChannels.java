/*
 * Plays the Dart side in tests. The static helpers push a method call or a standard message into
 * the activity's engine and return whatever reply came back synchronously. An instance installed
 * as the Dart side decodes each message the app sends and keeps it in received. NO_REPLY tells "no
 * reply arrived before returning" apart from a null result.
 */
package com.netease.cm.galaxy;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

import java.nio.ByteBuffer;
import java.util.*;

/** Plays Dart for the galaxy-area tests: calls the app's channels and keeps what the app sends back. */
public class AppChannels implements BinaryMessenger {
    public static final Object NO_REPLY = new Object();
    public final List<Object> received = new ArrayList<>();

    /** Invokes a method on a MethodChannel; returns its result (a FlutterException is thrown). */
    public static Object invoke(FlutterActivity activity, String channel, String method, Object args) {
        Object[] out = {NO_REPLY};
        activity.getFlutterEngine().getDartExecutor().handleMessageFromDart(channel,
                StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, args)),
                reply -> out[0] = reply == null ? null : StandardMethodCodec.INSTANCE.decodeEnvelope(reply));
        return out[0];
    }

    /** Sends a message on a BasicMessageChannel (StandardMessageCodec); NO_REPLY when none came. */
    public static Object send(FlutterActivity activity, String channel, Object message) {
        Object[] out = {NO_REPLY};
        ByteBuffer encoded = StandardMessageCodec.INSTANCE.encodeMessage(message);
        activity.getFlutterEngine().getDartExecutor().handleMessageFromDart(channel, encoded,
                reply -> out[0] = StandardMessageCodec.INSTANCE.decodeMessage(reply));
        return out[0];
    }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Override public void send(String channel, ByteBuffer message) { send(channel, message, null); }
    @Override public void send(String channel, ByteBuffer message, BinaryReply callback) {
        // Every message on every channel is decoded with StandardMessageCodec and appended in
        // arrival order; the callback is never called.
        received.add(StandardMessageCodec.INSTANCE.decodeMessage(message));
    }
    @Override public void setMessageHandler(String channel, BinaryMessageHandler handler) { }
}
