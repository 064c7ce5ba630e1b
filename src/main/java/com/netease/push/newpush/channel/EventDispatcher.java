package com.netease.push.newpush.channel;

/**
 * Dispatcher of the own push service's events; its handlers are the classes EventDispatcher$1,
 * $2 and $3 of this package. The service is not part of the app, so nothing creates one.
 */
class EventDispatcher {
}
