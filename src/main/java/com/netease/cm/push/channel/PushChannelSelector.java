/*
 * Picks one channel at construction: EmuiPushChannel on EMUI devices, otherwise NoOpPushChannel.
 * It then forwards start, setCallback and clearCallback to that channel unchanged.
 */
package com.netease.cm.push.channel;

public class PushChannelSelector implements PushChannel {

    private PushChannel delegate;

    public PushChannelSelector() {// 根据手机类型选择
        // RomUtil keeps its first detection, so the choice is fixed for the process.
        if (RomUtil.isEmui()) {
            delegate = new EmuiPushChannel();
        }

        if (null == delegate) {
            delegate = new NoOpPushChannel();
        }
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void setCallback(PushHost host) {
        delegate.setCallback(host);
    }

    @Override
    public void clearCallback() {
        delegate.clearCallback();
    }
}
