/*
 * Pairs a RunnableAsSafe action with the VisualUpdaterEventType that classifies it, as a plain
 * mutable holder for a queue of visual updates.
 */
package com.fm.core;

import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.libcore4all.core.RunnableAsSafe;

/**
 * A queued visual update: the action and its type (the coalescing key of VisualUpdaterThread).
 */
public class VisualUpdaterEvent {
    /**
     * Both fields are null after the no-argument constructor. There is no equals or hashCode, so
     * two events with the same type and action are still distinct objects.
     */
    private VisualUpdaterEventType eventType;
    private RunnableAsSafe runnableAsSafe;

    public VisualUpdaterEvent() {
    }

    public VisualUpdaterEvent(VisualUpdaterEventType eventType, RunnableAsSafe runnableAsSafe) {
        this.eventType = eventType;
        this.runnableAsSafe = runnableAsSafe;
    }

    public VisualUpdaterEventType getEventType() {
        return eventType;
    }

    public void setEventType(VisualUpdaterEventType eventType) {
        this.eventType = eventType;
    }

    public RunnableAsSafe getRunnableAsSafe() {
        return runnableAsSafe;
    }

    public void setRunnableAsSafe(RunnableAsSafe runnableAsSafe) {
        this.runnableAsSafe = runnableAsSafe;
    }
}
