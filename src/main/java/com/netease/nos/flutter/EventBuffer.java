/*
 * Queues events for a Flutter event channel until a sink is attached, then replays them in order.
 * Each success, error and end-of-stream call is enqueued and then flushed. With a sink present,
 * every event is forwarded at once; without one, it waits in pendingEvents.
 */
package com.netease.nos.flutter;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;

final class EventBuffer implements EventChannel.EventSink {
    private EventChannel.EventSink sink;
    /**
     * Error and end-of-stream calls are stored as marker objects, so flush can replay each through
     * the matching sink method.
     */
    private ArrayList<Object> pendingEvents = new ArrayList<Object>();
    private boolean closed = false;

    /**
     * Passing null pauses delivery, and later events queue until a new sink arrives.
     */
    public void setSink(EventChannel.EventSink sink) {
        this.sink = sink;
        this.flush();
    }

    /**
     * closed is set after the flush, so the end-of-stream marker itself is still queued. With no
     * sink it stays queued, and anything sent afterwards is dropped.
     */
    public void endOfStream() {
        this.enqueue(new EndOfStreamEvent());
        this.flush();
        this.closed = true;
    }

    public void error(final String code, final String message, final Object detail) {
        this.enqueue(new ErrorEvent(code, message, detail));
        this.flush();
    }

    public void success(Object event) {
        this.enqueue(event);
        this.flush();
    }

    private void enqueue(Object event) {
        if (this.closed) {
            return;
        }
        this.pendingEvents.add(event);
    }

    private void flush() {
        if (this.sink == null) {
            return;
        }
        for (Object event : pendingEvents) {
            if (event instanceof EndOfStreamEvent) {
                this.sink.endOfStream();
            } else if (event instanceof ErrorEvent) {
                ErrorEvent errorEvent = (ErrorEvent) event;
                this.sink.error(errorEvent.code, errorEvent.message, errorEvent.details);
            } else {
                this.sink.success(event);
            }
        }
        this.pendingEvents.clear();
    }

    private static class ErrorEvent {
        String code;
        String message;
        Object details;

        ErrorEvent(final String code, final String message, final Object details) {
            this.code = code;
            this.message = message;
            this.details = details;
        }
    }

    private static class EndOfStreamEvent {}
}
