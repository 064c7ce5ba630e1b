/*
 * Defines the message types and channel setup for the saveImageToAlbum call from Flutter. setUp
 * registers a handler on a BasicMessageChannel with StandardMessageCodec. Each incoming map
 * becomes a SaveImageRequest and goes to MediaHostApi.saveImageToAlbum, and the SaveImageResponse
 * passed to the callback is sent back as {"result": map}. Exceptions thrown while decoding or
 * making the call are sent back as {"error": map}.
 */
package com.netease.media;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;
import java.util.Map;

public class MediaPigeon {

    /** Callback interface used to deliver the result of an API method. */
    public interface Result<T> {
        void success(T result);
    }

    /**
     * Example: a ClassCastException gives the code "ClassCastException", and the message is
     * toString(), which includes the class name. details is always null.
     */
    private static Map<String, Object> errorToMap(Exception err) {
        Map<String, Object> error = new HashMap<>();
        error.put("message", err.toString());
        error.put("code", err.getClass().getSimpleName());
        error.put("details", null);
        return error;
    }

    /** Generated class from Pigeon that represents data sent in messages. */
    public static class SaveImageRequest {
        private String path;
        private String name;
        private String targetDir;

        public String getPath() {return path;}

        public String getName() {return name;}

        public String getTargetDir() {return targetDir;}

        /**
         * A missing key leaves its field null. A non-String value throws ClassCastException, which
         * the channel handler sends back as an error.
         */
        static SaveImageRequest fromMap(Map<String, Object> map) {
            SaveImageRequest temp = new SaveImageRequest();
            temp.path = (String)map.get("path");
            temp.name = (String)map.get("name");
            temp.targetDir = (String)map.get("targetDir");
            return temp;
        }
    }

    /** Generated class from Pigeon that represents data sent in messages. */
    public static class SaveImageResponse {

        private Boolean success;

        public void setSuccess(Boolean setterArg) {
            this.success = setterArg;
        }

        private Long code;

        public void setCode(Long setterArg) {
            this.code = setterArg;
        }

        private String msg;

        public void setMsg(String setterArg) {
            this.msg = setterArg;
        }

        /**
         * Fields that were never set are put as null values.
         */
        Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("success", success);
            toMapResult.put("code", code);
            toMapResult.put("msg", msg);
            return toMapResult;
        }

    }

    /** Generated interface from Pigeon that represents a handler of messages from Flutter.*/
    public interface MediaHostApi {
        void saveImageToAlbum(SaveImageRequest arg, Result<SaveImageResponse> callback);

        /** Sets up an instance of `MediaHostApi` to handle messages from the `messageChannel`. */
        static void setUp(BinaryMessenger binaryMessenger, MediaHostApi api) {{
            // Passing a null api removes any handler on this channel name.
            BasicMessageChannel<Object> channel =
                new BasicMessageChannel<>(
                    binaryMessenger,
                    "dev.flutter.pigeon.MediaHostApi.saveImageToAlbum",
                    new StandardMessageCodec());
            if (api != null) {
                channel.setMessageHandler(
                (message, reply) -> {
                    Map<String, Object> wrapped = new HashMap<>();
                    try {
                        Map<String, Object> mapValue = (Map<String, Object>)message;
                        SaveImageRequest input = SaveImageRequest.fromMap(mapValue);
                        // A reply is sent only when the implementation calls success on the
                        // callback, so the Flutter side waits until then. The callback may run
                        // later, on whatever thread the implementation uses.
                        api.saveImageToAlbum(input, result -> {
                            wrapped.put("result", result.toMap());
                            reply.reply(wrapped);
                        });
                    } catch (Exception exception) {
                        wrapped.put("error", MediaPigeon.errorToMap(exception));
                        reply.reply(wrapped);
                    }
                });
            } else {
                channel.setMessageHandler(null);
            }
        }}
    }
}
