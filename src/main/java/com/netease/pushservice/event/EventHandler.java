package com.netease.pushservice.event;

/**
 * Handler of the own push service's events. The handlers in the app (EventDispatcher's
 * MapEventHandler and DispatcherEventHandler) carry no callback of their own, so the type declares
 * none.
 */
public interface EventHandler {
}
