/*
 * One shared instance, created lazily by the holder class, keeps one timestamp per unit id.
 * tryAcquire checks and records under one lock, so two concurrent callers for the same id cannot
 * both pass.
 */
package com.netease.newad.bo;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//按键记录上次请求时间，限制最小请求间隔
public class RequestThrottle {
    private Map<String, Long> lastRequestTimes = new ConcurrentHashMap<>();

    private static class Holder {
        private static final RequestThrottle instance = new RequestThrottle();
    }

    public static RequestThrottle getInstance() {
        return Holder.instance;
    }

    private RequestThrottle() {
    }

    private void recordTime(String unitId) {
        lastRequestTimes.put(unitId, SystemClock.uptimeMillis());
    }

    public synchronized boolean tryAcquire(String unitId, int minIntervalSeconds) {
        Long last = lastRequestTimes.get(unitId);
        // Example with 5 seconds: last at 10000 ms, a call at 15000 is refused (gap equals 5000)
        // and one at 15001 passes. Refused calls do not reset the timestamp.
        if (last != null && SystemClock.uptimeMillis() - last <= minIntervalSeconds * 1000) {
            return false;
        }
        recordTime(unitId);
        return true;
    }

}
