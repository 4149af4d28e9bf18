/*
 * Polling helpers for Robolectric tests: `until` keeps running the main looper and retrying a
 * condition, and `tasksDone` is one such condition that holds once AsyncTask work and what it
 * posted have finished.
 */
package com.brimemex.base;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Waits for the screens' background work (AsyncTasks and threads) while running the main looper. */
public final class TestLooper {
    public static void until(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s, idling the main looper before each check so callbacks
        // posted from background threads run; a timeout fails the test.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** No AsyncTask runs or waits, and the main looper has run what they posted. */
    public static boolean tasksDone() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // All three checks must hold at once; the cast relies on `THREAD_POOL_EXECUTOR` being a
        // ThreadPoolExecutor.
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
    }
}
