/*
 * Tests OaidManager's OAID lookup, with the identifier supplied through the process-wide msa.oaid
 * system property. Callers register through init or getOaid with a string callback, and answers go
 * into thread-safe lists because they can arrive on other threads. The cases cover a valid ID
 * reaching both callers and then being served from the "oaid_confid" preferences to a fresh
 * manager, an all-zero or absent ID answering "" after five seconds of main-looper time, and a
 * later fetch that still runs and answers the earlier callers again.
 */
package com.netease.oaid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 17: the OAID read with a valid identifier, an all-zero one and none; every caller is answered. */
@RunWith(RobolectricTestRunner.class)
public class OaidManagerTest {
    /**
     * Shared preferences of this application persist the ID between managers.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> first = new CopyOnWriteArrayList<>();
    private final List<String> second = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // The property is global to the JVM, so leaving it set would leak into later tests.
        System.clearProperty("msa.oaid");
    }

    /**
     * Polls up to 100 times 20 ms, about two seconds, and returns quietly on timeout so the
     * following assertion reports the failure.
     */
    private static void await(List<String> answers, int count) throws InterruptedException {
        for (int i = 0; i < 100 && answers.size() < count; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void validIdReachesEveryCallerAndIsCached() throws Exception {
        System.setProperty("msa.oaid", "5f1c2b7e-aaaa-4bcd-9e0f-123456789abc");
        OaidManager manager = new OaidManager();
        manager.init(app, first::add);
        manager.getOaid(app, second::add);
        await(first, 1);
        await(second, 1);
        assertEquals(List.of("5f1c2b7e-aaaa-4bcd-9e0f-123456789abc"), first);
        assertEquals(List.of("5f1c2b7e-aaaa-4bcd-9e0f-123456789abc"), second);

        System.clearProperty("msa.oaid");
        // The preference is written after callbacks run, so this waits up to about two seconds for
        // the key.
        for (int i = 0; i < 100 && !app.getSharedPreferences("oaid_confid", 0).contains("oaid_key"); i++) {
            Thread.sleep(20); // the ID is saved after the callers are answered
        }
        List<String> cached = new CopyOnWriteArrayList<>();
        // With the property cleared, a new manager can only answer from the saved preference.
        new OaidManager().getOaid(app, cached::add);
        assertEquals(List.of("5f1c2b7e-aaaa-4bcd-9e0f-123456789abc"), cached);
    }

    @Test
    public void allZeroOrNoIdAnswersEmptyAfterTimeout_thenLaterFetchStillRuns() throws Exception {
        System.setProperty("msa.oaid", "00000000-0000-0000-0000-000000000000");
        OaidManager manager = new OaidManager();
        manager.init(app, first::add);
        // The pause lets the running fetch see the all-zero value before the property is cleared.
        Thread.sleep(200);
        System.clearProperty("msa.oaid");
        manager.getOaid(app, second::add);
        // Idling five seconds of virtual time fires the timeout that answers waiting callers with
        // "".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(List.of(""), first);
        assertEquals(List.of(""), second);

        System.setProperty("msa.oaid", "0123456789abcdef");
        List<String> later = new CopyOnWriteArrayList<>();
        manager.getOaid(app, later::add);
        await(later, 1);
        assertEquals(List.of("0123456789abcdef"), later);
    }

    @Test
    public void eachCallerGetsEmptyOnlyFromItsOwnFetchTimeout_thenTheIdOnce() throws Exception {
        OaidManager manager = new OaidManager();
        manager.getOaid(app, first::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        manager.getOaid(app, second::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        System.setProperty("msa.oaid", "0123456789abcdef");
        manager.getOaid(app, oaid -> { });
        await(second, 2);
        assertEquals(List.of("", "0123456789abcdef"), first);
        assertEquals(List.of("", "0123456789abcdef"), second);
    }
}
