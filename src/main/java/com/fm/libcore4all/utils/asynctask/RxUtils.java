/*
 * Installs a process-wide RxJava error handler that sends errors RxJava cannot deliver to a stored
 * logger.
 */
package com.fm.libcore4all.utils.asynctask;

import com.fm.libcore4all.core.interfaces.IAppLogger;

import io.reactivex.plugins.RxJavaPlugins;

public class RxUtils {
    private static final String TAG = RxUtils.class.getName();

    private static volatile IAppLogger appLogger = null;

    /**
     * Stores the logger and logs errors RxJava cannot deliver (e.g. from disposed timers)
     * instead of passing them to the thread's uncaught-exception handler.
     */
    public static void init(IAppLogger appLoggerNew) {
        appLogger = appLoggerNew;
        // RxJavaPlugins holds one handler for the whole process, so each init replaces the
        // previous one; with a null logger the errors are dropped.
        RxJavaPlugins.setErrorHandler(ex -> {
            // The logger is read on each error, so a later init takes effect without installing a
            // new handler.
            IAppLogger logger = appLogger;
            if (logger != null) {
                logger.logError(TAG, "RxJava undeliverable error", ex);
            }
        });
    }
}
