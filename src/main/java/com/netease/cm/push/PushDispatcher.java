/*
 * Fans each push event out to the registered listeners in the order they were added, stopping at
 * the first that returns true. One lazily created instance holds the list. PushEventForwarder
 * feeds it, and PushPlugin adds itself on attach and removes itself on detach.
 */
package com.netease.cm.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushDispatcher implements PushListener {

    private static PushDispatcher instance;

    static PushDispatcher getInstance() {
        if (instance == null) {
            instance = new PushDispatcher();
        }

        return instance;
    }

    private List<PushListener> listeners = new ArrayList<>(1);

    void addListener(PushListener listener) {
        listeners.add(listener);
    }

    void removeListener(PushListener listener) {
        listeners.remove(listener);
    }


    @Override
    public boolean onPushReceive(String pushChannel, Map<String, Object> data, boolean isThrough, Context context) {
        for (PushListener listener : listeners) {
            // A true return consumes the event, and listeners after it are skipped.
            if (listener.onPushReceive(pushChannel, data, isThrough, context)) {
                break;
            }
        }

        // Always false, whether or not a listener consumed the event.
        return false;
    }

    @Override
    public boolean onPushClick(String pushChannel, Map<String, Object> data, Context context) {
        for (PushListener listener : listeners) {
            if (listener.onPushClick(pushChannel, data, context)) {
                break;
            }
        }

        return false;
    }

    @Override
    public boolean onReceivePushId(String pushChannel, String pushId, Context context) {
        for (PushListener listener : listeners) {
            if (listener.onReceivePushId(pushChannel, pushId, context)) {
                break;
            }
        }

        return false;
    }
}
