/*
 * Buffers events meant for a Flutter EventSink until a sink is attached, then forwards them in
 * order. Each success, error and endOfStream call first adds the event to the queue and then
 * flushes it, so events build up while no sink is set. After endOfStream, later events are
 * dropped. Nothing is synchronized, which is why MediaUtils posts its calls to the main looper.
 */
package com.netease.media;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;

final class EventSinkQueue implements EventChannel.EventSink {
    private EventChannel.EventSink sink;
    private ArrayList<Object> queue = new ArrayList<>();
    private boolean closed = false;

    /**
     * Passing null detaches the sink, and events queue up again until the next one is set. Setting
     * a sink delivers the backlog at once.
     */
    public void setSink(EventChannel.EventSink sink) {
        this.sink = sink;
        this.flush();
    }

    @Override
    public void endOfStream() {
        this.enqueue(new EndOfStreamEvent());
        this.flush();
        // closed is set only after the flush, so the end marker itself is still queued and
        // delivered.
        this.closed = true;
    }

    @Override
    public void error(String code, String message, Object details) {
        this.enqueue(new ErrorEvent(code, message, details));
        this.flush();
    }

    @Override
    public void success(Object event) {
        this.enqueue(event);
        this.flush();
    }

    private void enqueue(Object event) {
        if (this.closed) {
            return;
        }
        this.queue.add(event);
    }

    /**
     * Queued markers are replayed as endOfStream or error calls, and any other object goes to
     * success. The queue is cleared only after the whole loop.
     */
    private void flush() {
        if (this.sink == null) {
            return;
        }
        for (Object event : this.queue) {
            if (event instanceof EndOfStreamEvent) {
                this.sink.endOfStream();
                continue;
            }
            if (event instanceof ErrorEvent) {
                ErrorEvent errorEvent = (ErrorEvent) event;
                this.sink.error(errorEvent.code, errorEvent.message, errorEvent.details);
                continue;
            }
            this.sink.success(event);
        }
        this.queue.clear();
    }

    private static class ErrorEvent {
        String code;
        String message;
        Object details;

        ErrorEvent(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            this.details = details;
        }
    }

    private static class EndOfStreamEvent {}
}
