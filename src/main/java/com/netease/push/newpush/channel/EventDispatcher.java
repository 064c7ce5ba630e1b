package com.netease.push.newpush.channel;

import com.netease.pushservice.event.EventHandler;

import java.util.Map;

/**
 * Dispatcher of the own push service's events; its handlers are the classes nested below. The
 * service is not part of the app, so nothing creates one.
 */
class EventDispatcher {

    /**
     * Holds the dispatcher and map passed to its constructor.
     */
    static class MapEventHandler implements EventHandler
    {
        final EventDispatcher dispatcher;
        final Map map;

        MapEventHandler(final EventDispatcher dispatcher, final Map map) {
            this.dispatcher = dispatcher;
            this.map = map;
        }


    }

    /**
     * Holds only the dispatcher passed to its constructor.
     */
    static class DispatcherHolder
    {
        final EventDispatcher dispatcher;

        DispatcherHolder(final EventDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

    }

    /**
     * An EventHandler holding only the dispatcher passed to its constructor.
     */
    static class DispatcherEventHandler implements EventHandler
    {
        final EventDispatcher dispatcher;

        DispatcherEventHandler(final EventDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

    }
}
