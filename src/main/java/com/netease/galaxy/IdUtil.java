/*
 * Makes hex ids: getSeed mixes the nanosecond clock with a shared atomic counter, and createId
 * maps each seed to a non-negative random long, so equal seeds give equal ids.
 */
package com.netease.galaxy;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Short random ids for trace headers and sessions.
 */
public class IdUtil {
    private static final AtomicLong SEQ = new AtomicLong();

    public static long getSeed() {
        return System.nanoTime() * 31 + SEQ.incrementAndGet();
    }

    public static String createId(long seed) {
        return Long.toHexString(new Random(seed).nextLong() & Long.MAX_VALUE);
    }
}
