/*
 * Fallback channel that stores and clears its host but starts nothing, so PushChannelSelector
 * always has a delegate.
 */
package com.netease.cm.push.channel;

class NoOpPushChannel implements PushChannel {

    protected PushHost host;

    @Override
    public void setCallback(PushHost host) {
        this.host = host;
    }

    @Override
    public void clearCallback() {
        this.host = null;
    }

    @Override
    public void start() {
        // nop!
    }

    public void onStatus(int status) {
        // nop
    }
}
