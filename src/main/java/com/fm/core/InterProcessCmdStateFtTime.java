/*
 * Pairs a command's state with the wall-clock ms at which it was reached. The factory stamps
 * CREATED at build time, and the pair travels inside the command's JSON. There are no setters, so
 * moving to another state means replacing the whole object. The no-argument constructor serves
 * JSON reading. equals and hashCode compare both values.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * The state of a command with the wall-clock time (ms) it was reached.
 */
@JsonByFields
public class InterProcessCmdStateFtTime implements Serializable {
    private static final long serialVersionUID = 1L;

    private InterProcessCmdState cmdState;
    /**
     * Wall-clock ms; zero after the no-argument constructor until JSON fills it.
     */
    private long timeMs;

    public InterProcessCmdStateFtTime() {
    }

    public InterProcessCmdStateFtTime(InterProcessCmdState cmdState, long timeMs) {
        this.cmdState = cmdState;
        this.timeMs = timeMs;
    }

    public InterProcessCmdState getCmdState() {
        return cmdState;
    }

    public long getTimeMs() {
        return timeMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InterProcessCmdStateFtTime that = (InterProcessCmdStateFtTime) o;
        return timeMs == that.timeMs && cmdState == that.cmdState;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cmdState, timeMs);
    }
}
