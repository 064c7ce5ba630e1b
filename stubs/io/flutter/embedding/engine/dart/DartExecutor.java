// Stand-in for the Flutter engine embedding API: the engine's messenger. The app's handlers get the
// messages "the Dart side" sends (handleMessageFromDart; a channel with no handler answers null, as
// Flutter does); what the app sends goes to the Dart side set with setDartSide (no Dart side: null reply).
package io.flutter.embedding.engine.dart;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
    private static BinaryMessenger dartSide;

    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();

    /** Sets the Dart side of every engine: it receives each message the app sends. */
    public static void setDartSide(BinaryMessenger dart) {
        dartSide = dart;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        if (dartSide != null) {
            dartSide.send(channel, message, callback);
        } else if (callback != null) {
            callback.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Delivers a message from Dart to the app's handler of the channel. */
    public void handleMessageFromDart(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
            return;
        }
        try {
            handler.onMessage(message, reply);
        } catch (Exception e) {
            Log.e("DartMessenger", "Uncaught exception in binary message listener", e);
            reply.reply(null);
        }
    }
}
