package com.netease.cm.push;

/**
 * The app's own push listener, added with PushPlugin.addPushListener; same contract as PushListener.
 */
public interface PushExtension extends PushListener {
}
