/*
 * Runs a subclass action repeatedly on a worker thread: each pass checks for cancellation, calls
 * execActionWhenEventsIsEmpty through doWork, then waits on the worker monitor for up to TICK_MS.
 * The loop ends only when needToCancelSwingWorker says so; stop requests and other errors are
 * caught inside it.
 */
package com.fm.providers.tasks;

import com.fm.libcore4all.core.exceptions.HandledStopThreadException;
import com.fm.libcore4all.utils.asynctask.BaseSwingWorkerProvider;

/**
 * A worker that calls execActionWhenEventsIsEmpty() about every TICK_MS on its own thread.
 */
public abstract class PlayerTickThread extends BaseSwingWorkerProvider {
    private static final String TAG = PlayerTickThread.class.getName();
    private static final long TICK_MS = 200;

    private final String threadName;

    public PlayerTickThread(String threadName) {
        this.threadName = threadName;
    }

    public abstract void execActionWhenEventsIsEmpty();

    @Override
    public String getCurrThreadNameBeginPart() {
        return threadName;
    }

    @Override
    protected void swingWorkerProc() {
        boolean exit = false;
        // Counted down once, before the first pass, so code waiting on this latch is released as
        // soon as the loop begins.
        allThreadsThrustStarted.getObject().countDown();
        while (!exit) {
            try {
                exit = needToCancelSwingWorker(swingWorker);
                if (!exit) {
                    throwHandledStopThreadExceptionIfNecessary();
                    doWork();
                    throwHandledStopThreadExceptionIfNecessary();
                    sleepMonitor(swingWorkerMonitor, TICK_MS);
                }
            } catch (HandledStopThreadException stopEx) {
                // Counts down the interrupt latch, then waits up to five minutes (60 × 5 × 1000
                // ms) instead of leaving; the loop resumes afterwards.
                waiterUntilInterrupted.getObject().countDown();
                getAppLogger().info(TAG, "swingWorkerProc: HandledStopThreadException");
                sleepMonitorForHandledStopThreadExceptionAsSafe(swingWorkerMonitor, 60L * 5L * 1000L);
            } catch (Throwable ex) {
                // Any other error is handed on with a 5000 ms pause, and the loop keeps running.
                processErrorAndsleepAfterThrowInMainProcedures(ex, 1000L * 5L);
            }
        }
    }

    @Override
    protected void doWork() throws Throwable {
        execActionWhenEventsIsEmpty();
    }
}
