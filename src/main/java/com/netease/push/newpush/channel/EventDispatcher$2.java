package com.netease.push.newpush.channel;

/**
 * Holds only the dispatcher passed to its constructor.
 */
class EventDispatcher$2
{
    final EventDispatcher dispatcher;

    EventDispatcher$2(final EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

}
