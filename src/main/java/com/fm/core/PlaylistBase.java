/*
 * Identifies a playlist by id and name; the public fields are filled directly or by field-based
 * JSON mapping.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * The playlist a track belongs to (the type of PlayerTrack.playlist).
 */
@JsonByFields
public class PlaylistBase implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;

    public PlaylistBase() {
    }

    /**
     * May be null; the cover picture is looked up by it.
     */
    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PlaylistBase that = (PlaylistBase) o;
        // Two playlists are equal only when both id and name match, with null equal to null.
        return Objects.equals(id, that.id) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }
}
