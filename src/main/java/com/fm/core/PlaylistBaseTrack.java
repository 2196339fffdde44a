/*
 * Describes one playlist track by id, name and whole-second duration, with value equality over all
 * three fields.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * A track of a playlist.
 */
@JsonByFields
public class PlaylistBaseTrack implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    /**
     * Whole seconds; PlayerTrack.getPureDurationSec returns it unchanged.
     */
    public long durationSec;

    public PlaylistBaseTrack() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PlaylistBaseTrack that = (PlaylistBaseTrack) o;
        return durationSec == that.durationSec && Objects.equals(id, that.id) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, durationSec);
    }
}
