package com.netease.cm.core;

import android.app.Application;
import android.content.Context;

/**
 * Entry of the core library: keeps the application context from the earliest point
 * (Application.attachBaseContext, where getApplicationContext() is still null).
 */
public class Core {

    private static Context sContext;

    public static void init(Application application) {
        sContext = application;
    }

    public static Context getContext() {
        return sContext;
    }
}
