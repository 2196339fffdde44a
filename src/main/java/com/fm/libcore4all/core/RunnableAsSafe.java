/*
 * Wraps a throwing action so it can run as a plain Runnable without any Throwable escaping, and
 * offers a helper that starts such an action on its own thread. logErrorAsSafe is shared with
 * RunnableAsSafeFtParam.
 */
package com.fm.libcore4all.core;

import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.RunnableWithThrow;

/**
 * Runs its body synchronously on the calling thread; every Throwable is caught and logged.
 */
public class RunnableAsSafe implements Runnable {
    private static final String TAG = RunnableAsSafe.class.getName();

    private final IAppLogger appLogger;
    private final RunnableWithThrow runnable;

    public RunnableAsSafe(IAppLogger appLogger, RunnableWithThrow runnable) {
        this.appLogger = appLogger;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            // A null body makes run a no-op rather than an error.
            if (runnable != null) {
                runnable.run();
            }
        } catch (Throwable ex) {
            // Errors such as OutOfMemoryError are caught too, since the clause takes Throwable.
            logErrorAsSafe(appLogger, ex);
        }
    }

    /**
     * Runs the action on a new background thread. A null action does nothing.
     */
    public static void execAnyActionInBackThreadAsSafe(IAppLogger appLogger, RunnableAsSafe action) {
        try {
            if (action != null) {
                Thread thread = new Thread(action, "RunnableAsSafe-back");
                // Daemon threads do not keep the JVM alive, so pending actions may be cut off at
                // exit; each call starts a fresh thread, with no pool.
                thread.setDaemon(true);
                thread.start();
            }
        } catch (Throwable ex) {
            // A failure to start the thread is logged instead of thrown.
            logErrorAsSafe(appLogger, ex);
        }
    }

    /**
     * Package-private so the parameter variant can reuse it; without a logger the trace goes to
     * System.err through printStackTrace.
     */
    static void logErrorAsSafe(IAppLogger appLogger, Throwable ex) {
        if (appLogger != null) {
            appLogger.logError(TAG, "", ex);
        } else {
            ex.printStackTrace();
        }
    }
}
