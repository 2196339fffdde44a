/*
 * Writes log lines to standard output, each prefixed with time, level, thread name and tag. Stack
 * traces go to the same stream, so a message and its trace stay together. Every failure inside
 * logging is swallowed, and startLoggers has nothing to start.
 */
package com.fm.libcore4all.core;

import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger that writes to System.out; used before the file logger and native libraries exist.
 */
public class AppLoggerSystemOut implements IAppLogger {

    public AppLoggerSystemOut() {
    }

    @Override
    public void logError(String tag, String message, Throwable exOrNull) {
        try {
            // A null message prints as empty text; a null tag prints as the word null through
            // string concatenation.
            System.out.println(prefix("ERROR", tag) + (message == null ? "" : message));
            if (exOrNull != null) {
                exOrNull.printStackTrace(System.out);
            }
        } catch (Throwable ignored) {
            // a logger must never throw
        }
    }

    @Override
    public void info(String tag, String message) {
        try {
            System.out.println(prefix("INFO", tag) + (message == null ? "" : message));
        } catch (Throwable ignored) {
            // a logger must never throw
        }
    }

    @Override
    public void startLoggers() {
    }

    /**
     * Creates a new SimpleDateFormat on each call because that class is not thread-safe and
     * loggers run on many threads; a line reads like "... ERROR [main] Tag: text".
     */
    private String prefix(String level, String tag) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())
                + " " + level + " [" + Thread.currentThread().getName() + "] " + tag + ": ";
    }
}
