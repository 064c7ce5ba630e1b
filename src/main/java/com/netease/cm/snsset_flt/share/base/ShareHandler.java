/*
 * Contract for a platform share handler: check installation, call init with an activity and SDK
 * config, then call share.
 */
package com.netease.cm.snsset_flt.share.base;

import android.app.Activity;
import android.content.Context;

import com.netease.cm.snsset_flt.SnsPigeonMessages;

public interface ShareHandler {


    boolean isInstalled(Context context);

    void init(Activity context, SnsPigeonMessages.SdkConfigBean initConfig);

    void share(ShareBean shareBean, ResultCallback callback);

    interface ResultCallback {
        /**
         * Receives the platform of a finished attempt, whether or not it failed.
         */
        void onResult(String platform);
    }

}
