// Stand-in for the object-storage upload SDK (not in the tree; names as its callers use them): the handle of a running upload; a() cancels it.
package com.netease.cloud.nos.android.b;

import java.net.HttpURLConnection;

public class g {
    volatile boolean cancelled;
    volatile HttpURLConnection connection;

    public void a() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
    }
}
