/*
 * Gives the same guarded execution as RunnableAsSafe to actions that take one argument, logging
 * errors through the shared RunnableAsSafe helper.
 */
package com.fm.libcore4all.core;

import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.RunnableWithParam;

/**
 * Runs a body that takes a parameter; every Throwable is caught and logged.
 */
public class RunnableAsSafeFtParam<T> {
    private static final String TAG = RunnableAsSafeFtParam.class.getName();

    private final IAppLogger appLogger;
    private final RunnableWithParam<T> runnable;

    public RunnableAsSafeFtParam(IAppLogger appLogger, RunnableWithParam<T> runnable) {
        this.appLogger = appLogger;
        this.runnable = runnable;
    }

    public void run(T param) {
        try {
            if (runnable != null) {
                // The param is passed through as given, null included; only a null body is
                // skipped.
                runnable.run(param);
            }
        } catch (Throwable ex) {
            RunnableAsSafe.logErrorAsSafe(appLogger, ex);
        }
    }

    /**
     * Runs action.run(param) on a new background thread. A null action does nothing.
     */
    public static <T> void execAnyActionInBackThread(RunnableAsSafeFtParam<T> action, T param) {
        if (action != null) {
            try {
                // The lambda captures param, so the new thread gets the value as of this call; the
                // thread is a daemon and is not pooled.
                Thread thread = new Thread(() -> action.run(param), "RunnableAsSafeFtParam-back");
                thread.setDaemon(true);
                thread.start();
            } catch (Throwable ex) {
                // This method takes no logger, so a start failure goes to the action's own logger.
                RunnableAsSafe.logErrorAsSafe(action.appLogger, ex);
            }
        }
    }
}
