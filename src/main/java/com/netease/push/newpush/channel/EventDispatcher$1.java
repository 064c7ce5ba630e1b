package com.netease.push.newpush.channel;

import com.netease.pushservice.event.EventHandler;

import java.util.Map;

/**
 * Holds the dispatcher and map passed to its constructor.
 */
class EventDispatcher$1 implements EventHandler
{
    final EventDispatcher dispatcher;
    final Map val$map;

    EventDispatcher$1(final EventDispatcher dispatcher, final Map val$map) {
        this.dispatcher = dispatcher;
        this.val$map = val$map;
    }


}
