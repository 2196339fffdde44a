/*
 * Checked exception that a worker loop throws to unwind when asked to stop.
 */
package com.fm.libcore4all.core.exceptions;

/**
 * Thrown inside a worker loop when a stop of the thread was requested.
 */
public class HandledStopThreadException extends Exception {
    public HandledStopThreadException(String message) {
        super(message);
    }
}
