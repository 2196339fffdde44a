/*
 * Pairs a playlist track with the playlist it comes from; both parts are public, filled directly
 * or by field-based JSON mapping, and either may be null.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * A track as the player plays it: the track itself and the playlist it comes from.
 */
@JsonByFields
public class PlayerTrack implements Serializable {
    private static final long serialVersionUID = 1L;

    public PlaylistBaseTrack track;
    public PlaylistBase playlist;

    public PlayerTrack() {
    }

    public PlaylistBaseTrack getTrack() {
        return track;
    }

    /**
     * The duration of the track in seconds, 0 without a track.
     */
    public long getPureDurationSec() {
        // Example: a track with durationSec 215 gives 215; the playlist is not consulted.
        return track != null ? track.durationSec : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PlayerTrack that = (PlayerTrack) o;
        return Objects.equals(track, that.track) && Objects.equals(playlist, that.playlist);
    }

    @Override
    public int hashCode() {
        return Objects.hash(track, playlist);
    }
}
