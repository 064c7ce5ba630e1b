/*
 * Queues payloads, errors and end-of-stream signals in arrival order until a sink is attached,
 * then replays them through it. While a sink is set, each call is passed on at once. Errors and
 * the end signal are held as private marker objects so flush can tell them from ordinary payloads.
 * Setting the sink to null stops delivery, and events pile up again.
 */
package com.netease.video;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;

final class EventBuffer implements EventChannel.EventSink {

    private ArrayList<Object> events = new ArrayList<>();
    private boolean closed = false;
    private EventChannel.EventSink sink;

    public void setSink(EventChannel.EventSink sink) {
        this.sink = sink;
        flush();
    }

    @Override
    public void endOfStream() {
        enqueue(new EndEvent());
        flush();
        // Set only after the end marker is queued, so the marker itself is kept and later
        // replayed, while every later event is dropped.
        closed = true;
    }

    @Override
    public void error(String code, String message, Object details) {
        enqueue(new ErrorEvent(code, message, details));
        flush();
    }

    @Override
    public void success(Object event) {
        enqueue(event);
        flush();
    }

    private void enqueue(Object event) {
        if (closed) {
            return;
        }
        events.add(event);
    }

    private void flush() {
        // With no sink, events stay queued for the next setSink call.
        if (sink == null) return;
        for (Object event : events) {
            if (event instanceof EndEvent) {
                sink.endOfStream();
            } else if (event instanceof ErrorEvent) {
                ErrorEvent errorEvent = (ErrorEvent) event;
                sink.error(errorEvent.code, errorEvent.message, errorEvent.details);
            } else {
                sink.success(event);
            }
        }
        // Cleared only after a replay, so an event is never sent twice when the sink is set again.
        events.clear();
    }

    private static class EndEvent {}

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

}
