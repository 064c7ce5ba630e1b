/*
 * Application subclass that initialises the shared core before anything else runs. On creation it
 * publishes itself as the static instance, starts logging and stores the configured channel id in
 * CommonInfo.
 */
package com.netease.newsappf;

import android.content.Context;

import com.netease.cm.core.Core;
import com.netease.cm.core.log.Logger;
import com.netease.newsappf.config.ChannelUtils;

import io.flutter.app.FlutterApplication;

public class BaseApp extends FlutterApplication {

    private static BaseApp instance;

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Core.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null, and CommonInfo and NotificationHelper depend
        // on it for their context.
        instance = this;
        Logger.init(false, this);
        CommonInfo.getInstance().setChannelId(ChannelUtils.getChannelId(this));
    }
}
