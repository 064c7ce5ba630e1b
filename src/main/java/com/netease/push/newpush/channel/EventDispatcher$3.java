package com.netease.push.newpush.channel;

import com.netease.pushservice.event.EventHandler;

/**
 * An EventHandler holding only the dispatcher passed to its constructor.
 */
class EventDispatcher$3 implements EventHandler
{
    final EventDispatcher dispatcher;

    EventDispatcher$3(final EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

}
