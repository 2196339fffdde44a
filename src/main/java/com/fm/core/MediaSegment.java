/*
 * Describes one time span of the prepared media as a start and a length, both in milliseconds, and
 * answers whether a playback position falls inside it.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * A part of the prepared media: it starts at startMs and lasts durationMs.
 */
@JsonByFields
public class MediaSegment implements Serializable {
    private static final long serialVersionUID = 1L;

    public long startMs;
    public long durationMs;

    public MediaSegment() {
    }

    /**
     * True if the position (ms) lies in [startMs, startMs + durationMs).
     */
    public boolean containsTime(long positionMs) {
        // The end is exclusive: with startMs 1000 and durationMs 500, positions 1000 and 1499
        // match but 1500 does not, and a durationMs of 0 matches nothing.
        return positionMs >= startMs && positionMs < startMs + durationMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MediaSegment that = (MediaSegment) o;
        // Two segments are equal only when both start and length match, so lists of segments
        // compare element by element on these two numbers.
        return startMs == that.startMs && durationMs == that.durationMs;
    }

    @Override
    public int hashCode() {
        return Objects.hash(startMs, durationMs);
    }
}
