package com.netease.cm.core;

import android.content.Context;

/** The application context kept by {@link Core#init}. */
public class CoreContext {

    public static Context get() {
        return Core.getContext();
    }
}
