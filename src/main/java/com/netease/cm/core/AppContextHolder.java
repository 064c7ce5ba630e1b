package com.netease.cm.core;

import android.content.Context;

/** The application context kept by {@link Core#init}. */
public class AppContextHolder {

    public static Context getContext() {
        return Core.getContext();
    }
}
