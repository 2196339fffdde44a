/*
 * Runs one worker thread whose loop is written by a subclass, and coordinates it with other
 * threads. startThread creates fresh latches and the thread, then waits for the start latch.
 * stopThread stops in two phases: stopRequested makes the loop throw HandledStopThreadException
 * and count down waiterUntilInterrupted, then cancelled ends the loop. Producers and the stop path
 * call wakeUpSwingWorkerMonitor, which sets a pending flag that sleepMonitor consumes, so a
 * wake-up that comes while the worker is busy shortens its next sleep instead of being lost.
 */
package com.fm.libcore4all.utils.asynctask;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.exceptions.HandledStopThreadException;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.CollectionUtilsFm;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A worker thread with a wait/notify monitor and a stop handshake.
 * <p>
 * The subclass writes the loop in swingWorkerProc: count down allThreadsThrustStarted, then while
 * !needToCancelSwingWorker(swingWorker): throwHandledStopThreadExceptionIfNecessary, doWork, sleep.
 * On HandledStopThreadException it counts down waiterUntilInterrupted and parks on the monitor.
 * <p>
 * Wake-ups are sticky: a wakeUpSwingWorkerMonitor that comes while the worker is not waiting
 * makes its next sleep on the monitor return at once, so no queued event waits a full timeout.
 */
public abstract class BaseSwingWorkerProvider {
    private static final String TAG = BaseSwingWorkerProvider.class.getName();

    /**
     * stopThread waits at most this long for the worker to handle the stop request.
     */
    private static final long MAX_WAIT_STOP_MS = 10_000L;
    /**
     * startThread waits at most this long for the worker to start.
     */
    private static final long MAX_WAIT_START_MS = 5_000L;
    /**
     * After the worker stamped "going to sleep", a producer waits until this much time has passed,
     * so that the worker is already inside its wait when the wake-up comes.
     */
    private static final long TIME_TO_ENTER_SLEEP_MS = 20L;

    /**
     * Shared by every instance, so each thread gets a unique suffix, for example "prefix-1", then
     * "prefix-2".
     */
    private static final AtomicInteger threadCounter = new AtomicInteger(0);

    /**
     * Volatile, because stopThread and needToCancelSwingWorker read it from other threads.
     */
    protected volatile Thread swingWorker = null;
    /**
     * The lock that both wakeUpSwingWorkerMonitor and the worker's sleeps use; the pending flag is
     * set and the notify sent under it.
     */
    protected final Object swingWorkerMonitor = new Object();
    /**
     * Kept inside a Model because startThread puts a new latch in on each start, and a latch that
     * reached 0 cannot be reset.
     */
    protected final Model<CountDownLatch> allThreadsThrustStarted = new Model<>(new CountDownLatch(1));
    protected final Model<CountDownLatch> waiterUntilInterrupted = new Model<>(new CountDownLatch(1));

    /**
     * Set by every wake-up and cleared by the sleep that consumes it, so one wake-up ends at most
     * one sleep.
     */
    private final AtomicBoolean wakeUpPending = new AtomicBoolean(false);
    /**
     * Phase one of the stop: it only makes throwHandledStopThreadExceptionIfNecessary throw, and
     * does not end the loop.
     */
    private volatile boolean stopRequested = false;
    /**
     * Phase two of the stop: needToCancelSwingWorker returns true once it is set.
     */
    private volatile boolean cancelled = false;

    public BaseSwingWorkerProvider() {
    }

    public abstract IAppLogger getAppLogger();

    public abstract String getCurrThreadNameBeginPart();

    /**
     * The body of the worker thread.
     */
    protected abstract void swingWorkerProc();

    protected abstract void doWork() throws Throwable;

    /**
     * Creates fresh latches, starts the worker thread and waits (bounded) until it has started.
     */
    public void startThread() {
        // All stop state is reset before the new thread exists, so that a previous stop cannot
        // cancel the new loop.
        stopRequested = false;
        cancelled = false;
        wakeUpPending.set(false);
        CountDownLatch started = new CountDownLatch(1);
        allThreadsThrustStarted.setObject(started);
        waiterUntilInterrupted.setObject(new CountDownLatch(1));

        Thread thread = new Thread(() -> {
            try {
                swingWorkerProc();
            } catch (Throwable ex) {
                logErrorAsSafe(ex);
            }
        }, getCurrThreadNameBeginPart() + "-" + threadCounter.incrementAndGet());
        // A daemon thread does not keep the JVM alive on exit.
        thread.setDaemon(true);
        // set before start: the loop checks needToCancelSwingWorker(swingWorker) at once
        swingWorker = thread;
        thread.start();

        try {
            // Bounded: after 5 s startThread returns even if the loop never counts down, and it
            // cannot tell which case happened.
            started.await(MAX_WAIT_START_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            // An interruption only cuts the wait short; the thread keeps running.
            logErrorAsSafe(ex);
        }
    }

    /**
     * Asks the worker to stop (throwHandledStopThreadExceptionIfNecessary starts throwing), waits
     * with a bound until it has handled that, then cancels it so that its loop ends.
     */
    public void stopThread() throws InterruptedException {
        stopRequested = true;
        // Wakes a worker that is sleeping, so it reaches the throw check without waiting for its
        // full timeout.
        wakeUpSwingWorkerMonitor();
        Thread worker = swingWorker;
        // Called from the worker itself the wait is skipped, because that thread would be waiting
        // for its own countdown for up to 10 s.
        if (worker != null && worker != Thread.currentThread()) {
            // Reads the latch from the current start; the wait ends when the worker handles the
            // stop or after MAX_WAIT_STOP_MS, whichever comes first.
            waiterUntilInterrupted.getObject().await(MAX_WAIT_STOP_MS, TimeUnit.MILLISECONDS);
        }
        // Cancelled is set even after a timeout, so the loop ends at its next check whether or not
        // it handled the stop.
        cancelled = true;
        // The second wake-up lets a worker that is waiting on the monitor after the stop see the
        // cancel.
        wakeUpSwingWorkerMonitor();
    }

    /**
     * True once the worker was cancelled by stopThread (or is null / interrupted).
     */
    public boolean needToCancelSwingWorker(Thread worker) {
        // A null worker also counts as cancelled, so a loop started with no thread set ends at
        // once.
        return worker == null || cancelled || worker.isInterrupted();
    }

    public void throwHandledStopThreadExceptionIfNecessary() throws HandledStopThreadException {
        if (stopRequested) {
            // Thrown on every call from the moment stopThread sets the flag until the next
            // startThread.
            throw new HandledStopThreadException("Stop of thread " + getCurrThreadNameBeginPart() + " is requested");
        }
    }

    /**
     * Waits on the monitor up to ms; returns early on a wake-up, also on one that came before.
     */
    public void sleepMonitor(Object monitor, long ms) throws InterruptedException {
        // Only waits on swingWorkerMonitor are notified by wakeUpSwingWorkerMonitor; a wait on
        // another monitor sees the pending flag only before it starts waiting or when its time
        // runs out.
        synchronized (monitor) {
            // The time left is worked out again after each wait, because wait can return without a
            // notify; with ms = 1000 and an early return at 300 ms, it waits 700 more.
            long deadline = System.currentTimeMillis() + ms;
            long left = ms;
            // getAndSet runs before the time test, so a pending wake-up is consumed even when ms
            // is 0 or less; the left > 0 test also keeps wait(0) from waiting forever.
            while (!wakeUpPending.getAndSet(false) && left > 0) {
                monitor.wait(left);
                left = deadline - System.currentTimeMillis();
            }
        }
    }

    /**
     * sleepMonitor for catch blocks: never throws.
     */
    public void sleepMonitorForHandledStopThreadExceptionAsSafe(Object monitor, long ms) {
        // Meant for catch blocks, where throwing again would end the loop; an interruption is only
        // logged.
        try {
            sleepMonitor(monitor, ms);
        } catch (Throwable ex) {
            logErrorAsSafe(ex);
        }
    }

    /**
     * Logs the error of a pass, then waits on the monitor up to ms before the next pass.
     */
    public void processErrorAndsleepAfterThrowInMainProcedures(Throwable ex, long ms) {
        // Logs first, then waits, so that a failing doWork does not repeat without a pause; a
        // wake-up ends the pause early.
        logErrorAsSafe(ex);
        sleepMonitorForHandledStopThreadExceptionAsSafe(swingWorkerMonitor, ms);
    }

    /**
     * Wakes the worker; if it is not waiting now, its next sleep on the monitor returns at once.
     */
    public void wakeUpSwingWorkerMonitor() {
        // Setting the flag and notifying under the same lock that sleepMonitor checks it under
        // means the wake-up cannot fall between that check and the wait.
        synchronized (swingWorkerMonitor) {
            wakeUpPending.set(true);
            swingWorkerMonitor.notifyAll();
        }
    }

    /**
     * After doWork: returns at once if the queue still holds events. Otherwise stamps ts with the
     * time before sleeping and waits on the monitor up to ms (a wake-up ends the wait).
     * The queue is checked under its own lock (the Model), the one producers add under.
     */
    public void sleepAfterDoWorkIfNeed(Model<? extends Collection<?>> queue, Object monitor,
                                       AtomicLong ts, long ms) throws InterruptedException {
        boolean empty;
        // The lock is released before sleeping, so producers are not blocked while the worker
        // sleeps.
        synchronized (queue) {
            empty = CollectionUtilsFm.isEmpty(queue.getObject());
        }
        if (empty) {
            // The stamp comes before the sleep, so a producer can see that the worker is entering
            // its wait.
            ts.set(System.currentTimeMillis());
            sleepMonitor(monitor, ms);
        }
    }

    /**
     * Producer side, before adding an event: if the worker has just stamped ts on its way into
     * sleepAfterDoWorkIfNeed, waits the rest of TIME_TO_ENTER_SLEEP_MS. Short and bounded;
     * a wake-up is not lost either way, because wake-ups are sticky.
     */
    public void waitUntilEnableToAddNewEvents(AtomicLong ts) throws InterruptedException {
        // With the stamp 5 ms ago, the producer sleeps 15 ms; at 20 ms or more, or with a stamp in
        // the future, it does not wait, and a ts still at 0 gives a huge value, so no wait either.
        long sinceSleepStart = System.currentTimeMillis() - ts.get();
        if (sinceSleepStart >= 0 && sinceSleepStart < TIME_TO_ENTER_SLEEP_MS) {
            Thread.sleep(TIME_TO_ENTER_SLEEP_MS - sinceSleepStart);
        }
    }

    /**
     * getAppLogger is subclass code and may throw or return null; in both cases the error goes to
     * stderr.
     */
    private void logErrorAsSafe(Throwable ex) {
        IAppLogger logger = null;
        try {
            logger = getAppLogger();
        } catch (Throwable ignored) {
            // no logger available
        }
        if (logger != null) {
            logger.logError(TAG, "", ex);
        } else {
            ex.printStackTrace();
        }
    }
}
