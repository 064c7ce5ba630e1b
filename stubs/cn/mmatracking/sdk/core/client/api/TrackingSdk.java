// Stand-in for the MMA China third-party ad tracking SDK (not served by any Maven repository):
// only the members the ad SDK calls. It sends nothing; calls are only logged.
package cn.mmatracking.sdk.core.client.api;

import android.content.Context;
import android.util.Log;

public class TrackingSdk {
    private static final TrackingSdk INSTANCE = new TrackingSdk();
    private boolean logEnabled;

    public static TrackingSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String configUrl) {
        Log.i("TrackingSdk", "init " + configUrl);
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public void onClick(String url) {
        if (logEnabled) Log.i("TrackingSdk", "onClick " + url);
    }

    public void onExpose(String url) {
        if (logEnabled) Log.i("TrackingSdk", "onExpose " + url);
    }
}
