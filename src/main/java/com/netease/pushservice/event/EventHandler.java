package com.netease.pushservice.event;

/**
 * Handler of the own push service's events. The handlers in the app (EventDispatcher$1 and $3)
 * carry no callback of their own, so the type declares none.
 */
public interface EventHandler {
}
