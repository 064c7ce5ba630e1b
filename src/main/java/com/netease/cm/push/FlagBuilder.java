package com.netease.cm.push;

/**
 * Builds the bitmask passed to PushSdk.init. The setters OR bits in, so repeats are harmless and
 * calling both gives 24.
 */
public class FlagBuilder {

    private int flags = 0;

    /**
     * 为传给推送 SDK 的标志加上 8
     *
     * @return FlagBuilder
     */
    public FlagBuilder setFlagEight() {
        flags = flags | 8;
        return this;
    }

    /**
     * 为传给推送 SDK 的标志加上 16
     *
     * @return FlagBuilder
     */
    public FlagBuilder setFlagSixteen() {
        flags = flags | 16;
        return this;
    }

    int getFlags() {
        return flags;
    }

}
