/*
 * Provides sleeping and latch waits for threads through a lazily created single instance: one
 * sleep that swallows interruption, one wait without end and one bounded wait.
 */
package com.fm.libcore4all.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {

    /**
     * One cycle of awaitFtCicle.
     */
    private static final long AWAIT_CICLE_MS = 1_000L;

    private static volatile ThreadUtils threadUtils = null;

    /**
     * Created on the first call and then reused for every later call.
     */
    public static ThreadUtils getInstance() {
        if (threadUtils == null) {
            threadUtils = new ThreadUtils();
        }
        return threadUtils;
    }

    private ThreadUtils() {
    }

    /**
     * Thread.sleep that swallows an interruption (callers sleep in endless loops, so the flag is
     * not restored: it would turn every later sleep into a busy spin).
     */
    public void safeSleep(long ms) {
        try {
            // Zero or a negative value returns at once without sleeping.
            if (ms > 0) {
                Thread.sleep(ms);
            }
        } catch (InterruptedException ignored) {
            // swallowed on purpose
        }
    }

    /**
     * Waits in cycles until the latch reaches 0; never gives up.
     */
    public void awaitFtCicle(CountDownLatch latch) throws InterruptedException {
        if (latch != null) {
            // Each await lasts at most AWAIT_CICLE_MS; the loop ends only when the count reaches 0
            // or an InterruptedException is thrown, and a null latch returns at once.
            while (!latch.await(AWAIT_CICLE_MS, TimeUnit.MILLISECONDS)) {
                // next cycle
            }
        }
    }

    /**
     * Waits until the latch reaches 0 but at most maxWaitMs, then returns normally.
     */
    public void awaitFtCicleAndMaxWaitTime(CountDownLatch latch, long maxWaitMs) throws InterruptedException {
        if (latch != null) {
            // A negative limit becomes 0, so the latch is checked once; the await result is
            // dropped, so the caller cannot tell a timeout from a finished count.
            latch.await(Math.max(0L, maxWaitMs), TimeUnit.MILLISECONDS);
        }
    }
}
