/*
 * Snapshot of the server player's state sent to the main view inside UPDATE_PLAYER_INFO. It is
 * built either from a live player or from a track alone. Both paths start from the track
 * constructor, which takes the track and playlist titles from its player track when present. The
 * player path then adds the play flag, position and duration. Every constructor leaves
 * currTotalMainQTrack non-null. The annotation restricts JSON to these public fields. equals and
 * hashCode cover all seven fields.
 */
package com.fm.core;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fm.core.interfaces.ICustomPlayer;

import java.io.Serializable;
import java.util.Objects;

/**
 * What the main view shows about the server's player: titles, the current track, play state,
 * position and duration (ms).
 */
@JsonByFields
public class MainViewPlayerInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String trackTitle;
    public String artist;
    public String playlistTitle;
    /** Never null: the UI reads it without a check (a JSON null keeps the empty track). */
    @JsonSetter(nulls = Nulls.SKIP)
    public TotalMainQTrack currTotalMainQTrack;
    public boolean isPlaying;
    public long position;
    public long duration;

    public MainViewPlayerInfo() {
        // Keeps the non-null track rule for JSON reading, whose null values are skipped for this
        // field.
        currTotalMainQTrack = new TotalMainQTrack();
    }

    /**
     * Filled from the player: its current track (a clone), play state, position and duration.
     */
    public MainViewPlayerInfo(ICustomPlayer player) throws Throwable {
        // The track constructor runs first and sets the titles; live state is then read from the
        // player. Any exception from the player propagates to the caller.
        this(player.getCurrentTrackAsClone());
        isPlaying = player.isPlaying();
        position = player.getCurrentTimeMsec();
        duration = player.getPureDuration();
    }

    /**
     * Titles taken from the track; a null track is replaced by an empty one, so
     * currTotalMainQTrack is never null.
     */
    public MainViewPlayerInfo(TotalMainQTrack track) {
        currTotalMainQTrack = track != null ? track : new TotalMainQTrack();
        // Safe to dereference because the line above guarantees a track.
        PlayerTrack playerTrack = currTotalMainQTrack.getPlayerTrack();
        if (playerTrack != null) {
            // Each title is set only when its part exists; otherwise it stays null.
            if (playerTrack.track != null) {
                trackTitle = playerTrack.track.name;
            }
            if (playerTrack.playlist != null) {
                playlistTitle = playerTrack.playlist.name;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MainViewPlayerInfo that = (MainViewPlayerInfo) o;
        // The primitives are compared first; the track is compared last with its own equals.
        return isPlaying == that.isPlaying
                && position == that.position
                && duration == that.duration
                && Objects.equals(trackTitle, that.trackTitle)
                && Objects.equals(artist, that.artist)
                && Objects.equals(playlistTitle, that.playlistTitle)
                && Objects.equals(currTotalMainQTrack, that.currTotalMainQTrack);
    }

    @Override
    public int hashCode() {
        return Objects.hash(trackTitle, artist, playlistTitle, currTotalMainQTrack, isPlaying, position, duration);
    }
}
