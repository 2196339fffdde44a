/*
 * Holds one position report of UPDATE_PLAYER_POSITION as two millisecond longs, compared by value,
 * so two reports with the same numbers are equal.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parameter of UPDATE_PLAYER_POSITION: position and duration of the server's track, in ms.
 */
@JsonByFields
public class UpdatePlayerPositionCmdParam implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both default to 0 with the no-argument constructor; nothing here checks that positionMs
     * stays within 0..durationMs.
     */
    private long positionMs;
    private long durationMs;

    public UpdatePlayerPositionCmdParam() {
    }

    public UpdatePlayerPositionCmdParam(long positionMs, long durationMs) {
        this.positionMs = positionMs;
        this.durationMs = durationMs;
    }

    public long getPositionMs() {
        return positionMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UpdatePlayerPositionCmdParam that = (UpdatePlayerPositionCmdParam) o;
        return positionMs == that.positionMs
                && durationMs == that.durationMs;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes both longs; equal pairs such as (1500, 180000) always give the same
        // hash, matching equals.
        return Objects.hash(positionMs, durationMs);
    }
}
