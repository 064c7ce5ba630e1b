/*
 * Contract for a vendor push channel, with PushHost supplying context, package name and main
 * activity name.
 */
package com.netease.cm.push.channel;

import android.content.Context;

public interface PushChannel {

    void start();

    void setCallback(PushHost host);

    void clearCallback();

    interface PushHost {
        Context getContext();
        String getPackageName();
        String getMainActivityName();
    }
}
