/*
 * Wraps the next queue entry as the parameter of UPDATE_NEXT_TRACK. Equality delegates to
 * TotalMainQTrack.equals, so two parameters match when their track and source queue match, and a
 * null nextTrack equals only another null.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parameter of UPDATE_NEXT_TRACK.
 */
@JsonByFields
public class UpdateNextTrackCmdParam implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null after the no-argument constructor; with no setter, only the other constructor fills it
     * in Java code.
     */
    private TotalMainQTrack nextTrack;

    public UpdateNextTrackCmdParam() {
    }

    public UpdateNextTrackCmdParam(TotalMainQTrack nextTrack) {
        this.nextTrack = nextTrack;
    }

    public TotalMainQTrack getNextTrack() {
        return nextTrack;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UpdateNextTrackCmdParam that = (UpdateNextTrackCmdParam) o;
        return Objects.equals(nextTrack, that.nextTrack);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nextTrack);
    }
}
