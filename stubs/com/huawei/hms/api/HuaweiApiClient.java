// Stand-in for the Huawei HMS 2.x API client: connect() reports onConnected from the main looper,
// as the HMS service would.
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HuaweiApiClient {

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final HuaweiApiClient client;

        public Builder(Context context) {
            client = new HuaweiApiClient(context.getApplicationContext());
        }

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks = callbacks;
            return this;
        }

        /**
         * This stub drops the listener, and connect() always succeeds, so a failure is never
         * reported, unlike HMS, which calls this listener when a connection fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public HuaweiApiClient build() {
            return client;
        }
    }

    private final Context context;
    private ConnectionCallbacks callbacks;
    private boolean connected;

    private HuaweiApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void connect(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                if (callbacks != null) {
                    callbacks.onConnected();
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }
}
