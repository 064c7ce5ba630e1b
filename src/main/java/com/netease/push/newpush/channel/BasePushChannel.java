/*
 * Base class for push channels: the constructor that takes a context loads the config at once, and
 * startPush later runs the subclass's start step. Any Throwable from either step is logged and
 * swallowed, never rethrown.
 */
package com.netease.push.newpush.channel;

import android.content.Context;

import com.netease.push.newpush.util.Logger;

/**
 * 推送通道基类
 */
public class BasePushChannel implements PushChannel {
    
    protected Context context;
    /**
     * Holds the runtime subclass name, e.g. "OppoChannel". It is set before the constructor body
     * runs initPush, so those log lines are already tagged.
     */
    protected final String tag = getClass().getSimpleName();

    public BasePushChannel() {
    }

    public BasePushChannel(Context c) {
        this.context = c;
        // Runs the subclass loadConfig inside the superclass constructor, before subclass field
        // initializers run. Fields assigned there must therefore have no initializer, or they get
        // overwritten.
        initPush();
    }

    /**
     * 初始化Push
     */
    public final void initPush() {
        Logger.info(tag,"initPush");
        try {
            loadConfig();
        } catch (Throwable throwable) {
            Logger.error(tag,throwable.getMessage());
            throwable.printStackTrace();
        }
    }

    /**
     * 开始Push
     */
    @Override
    public final void startPush() {
        Logger.info(tag,"startPush");
        try {
            onStartPush();
        } catch (Throwable throwable) {
            Logger.error(tag,throwable.getMessage());
            throwable.printStackTrace();
        }
    }

    /**
     * 加载配置
     */
    protected void loadConfig() throws Exception {
        // 默认实现为空，子类覆盖此方法实现具体的配置加载
    }

    /**
     * 开始推送服务
     */
    protected void onStartPush() throws Exception {
        // 默认实现为空，子类覆盖此方法实现具体的推送开始逻辑
    }
}
