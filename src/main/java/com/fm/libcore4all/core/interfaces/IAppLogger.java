/*
 * Logging contract used across the code: an error with an optional throwable, an info line, and a
 * start hook.
 */
package com.fm.libcore4all.core.interfaces;

public interface IAppLogger {
    /**
     * exOrNull may be null. Must never throw.
     */
    void logError(String tag, String message, Throwable exOrNull);

    void info(String tag, String message);

    void startLoggers();
}
