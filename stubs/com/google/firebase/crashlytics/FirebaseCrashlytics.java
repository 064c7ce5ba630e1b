// Stand-in for the Firebase Crashlytics SDK (not served): the user id and custom keys that
// would go with a crash report are written to the log; nothing is sent.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        Log.i("FirebaseCrashlytics", "userId=" + identifier);
    }

    public void setCustomKey(String key, boolean value) {
        Log.i("FirebaseCrashlytics", key + "=" + value);
    }
}
