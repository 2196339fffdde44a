/*
 * Sends RunnableWithThrow tasks to RxJava schedulers and turns every Throwable into a log entry,
 * falling back to stderr while no logger is set. init stores the shared scheduler and logger, and
 * both background methods go through one scheduling helper that wraps the task.
 */
package com.fm.libcore4all.utils.asynctask;

import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.RunnableWithThrow;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs work off the visual thread (RxJava 2) and logs what it throws.
 * Background work goes to Schedulers.io(), an unbounded pool: some tasks never return.
 */
public class AsyncRXTask {
    /**
     * The tag passed with every error logged by this class.
     */
    private static final String TAG = AsyncRXTask.class.getName();

    // the visual-thread scheduler; kept for the library API, no background method needs it
    private static volatile Scheduler mainScheduler = null;
    /**
     * Read by logErrorAsSafe; until init is called, errors are printed to stderr instead.
     */
    private static volatile IAppLogger appLogger = null;

    /**
     * Stores the scheduler and the logger for all callers in the process; a later call replaces
     * both.
     */
    public static void init(Scheduler mainSchedulerNew, IAppLogger appLoggerNew) {
        mainScheduler = mainSchedulerNew;
        appLogger = appLoggerNew;
    }

    /**
     * Runs the task on the unbounded io pool; returns at once. Any Throwable is logged.
     */
    public static void doInBackgroundAsSafe(RunnableWithThrow task) {
        scheduleAsSafe(Schedulers.io(), task);
    }

    /**
     * Like doInBackgroundAsSafe, but always on a new dedicated thread.
     */
    public static void doInBackgroundHardAsSafe(RunnableWithThrow task) {
        scheduleAsSafe(Schedulers.newThread(), task);
    }

    /**
     * Two catches: the inner one catches what the task throws on the scheduler's thread, and the
     * outer one catches a failure to schedule on the caller's thread. A null task is ignored.
     */
    private static void scheduleAsSafe(Scheduler scheduler, RunnableWithThrow task) {
        try {
            if (task != null) {
                scheduler.scheduleDirect(() -> {
                    try {
                        task.run();
                    } catch (Throwable ex) {
                        logErrorAsSafe(ex);
                    }
                });
            }
        } catch (Throwable ex) {
            logErrorAsSafe(ex);
        }
    }

    private static void logErrorAsSafe(Throwable ex) {
        // A local copy, so a concurrent init cannot change the logger between the null check and
        // the call.
        IAppLogger logger = appLogger;
        if (logger != null) {
            logger.logError(TAG, "", ex);
        } else {
            ex.printStackTrace();
        }
    }
}
