/*
 * Carries one playback position in milliseconds for seek and position commands; after construction
 * it changes only through JSON field mapping.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parameter of SEEK_MS (and of SET_TRACK_POSITION_FOR_SERVER): a position in ms.
 */
@JsonByFields
public class SeekMsCmdParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private long positionMs;

    public SeekMsCmdParam() {
    }

    public SeekMsCmdParam(long positionMs) {
        this.positionMs = positionMs;
    }

    public long getPositionMs() {
        return positionMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SeekMsCmdParam that = (SeekMsCmdParam) o;
        // Equality depends only on the position.
        return positionMs == that.positionMs;
    }

    @Override
    public int hashCode() {
        return Objects.hash(positionMs);
    }
}
