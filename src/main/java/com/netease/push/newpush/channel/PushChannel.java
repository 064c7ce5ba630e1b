package com.netease.push.newpush.channel;

/**
 * A vendor push channel of the push SDK (not com.netease.cm.push.channel.PushChannel).
 */
public interface PushChannel {

    void startPush();
}
