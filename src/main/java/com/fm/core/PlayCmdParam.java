/*
 * Holds the delay, in milliseconds, that a PLAY command waits before playback starts; the
 * no-argument constructor and setter let it be filled field by field from JSON.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parameter of PLAY: the delay before play() starts.
 */
@JsonByFields
public class PlayCmdParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private long delayBeforePlayMs;

    public PlayCmdParam() {
    }

    public PlayCmdParam(long delayBeforePlayMs) {
        this.delayBeforePlayMs = delayBeforePlayMs;
    }

    public long getDelayBeforePlayMs() {
        return delayBeforePlayMs;
    }

    public void setDelayBeforePlayMs(long delayBeforePlayMs) {
        this.delayBeforePlayMs = delayBeforePlayMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PlayCmdParam that = (PlayCmdParam) o;
        // Equality and hashing use only the delay, so two parameters with the same delay compare
        // equal.
        return delayBeforePlayMs == that.delayBeforePlayMs;
    }

    @Override
    public int hashCode() {
        return Objects.hash(delayBeforePlayMs);
    }
}
