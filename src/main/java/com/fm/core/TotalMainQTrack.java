/*
 * Carries one queue entry, a PlayerTrack plus the PrivacyQueueEnum of its source queue, as a
 * Serializable value. Equality and hashing use both fields, so the same track from two different
 * queues gives two unequal entries. clone copies the whole object graph through Java
 * serialization.
 */
package com.fm.core;

import com.fm.core.enums.PrivacyQueueEnum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

/**
 * An entry of the play queue: the track and the queue it came from.
 */
@JsonByFields
public class TotalMainQTrack implements Serializable {
    private static final long serialVersionUID = 1L;

    private PlayerTrack playerTrack;
    /**
     * This class assigns queueId only in createInstanceForTest; it has no setter, and clone
     * carries the value over.
     */
    private PrivacyQueueEnum queueId;

    public TotalMainQTrack() {
    }

    /**
     * A filled track (track, playlist and queue set) for the manual checks.
     */
    public static TotalMainQTrack createInstanceForTest() {
        PlaylistBaseTrack track = new PlaylistBaseTrack();
        track.id = "1";
        track.name = "track1";
        track.durationSec = 180;

        PlaylistBase playlist = new PlaylistBase();
        playlist.id = "1";
        playlist.name = "playlist1";

        PlayerTrack playerTrack = new PlayerTrack();
        playerTrack.track = track;
        playerTrack.playlist = playlist;

        TotalMainQTrack result = new TotalMainQTrack();
        result.playerTrack = playerTrack;
        result.queueId = PrivacyQueueEnum.ORDERS_QUEUE;
        return result;
    }

    /**
     * A deep copy (by Java serialization); null gives null.
     */
    public static TotalMainQTrack clone(TotalMainQTrack src) throws Throwable {
        if (src == null) {
            return null;
        }
        // Every object reachable from src, including the PlayerTrack with its track and playlist,
        // must be Serializable, or writeObject throws NotSerializableException through the
        // Throwable clause.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(src);
        }
        // Reading back from the bytes just written builds new instances for the whole graph, so
        // changes to the copy's PlayerTrack never reach the original.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (TotalMainQTrack) in.readObject();
        }
    }

    public PlayerTrack getPlayerTrack() {
        return playerTrack;
    }

    public void setPlayerTrack(PlayerTrack playerTrack) {
        this.playerTrack = playerTrack;
    }

    public PrivacyQueueEnum getQueueId() {
        return queueId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TotalMainQTrack that = (TotalMainQTrack) o;
        // Enum constants are singletons, so == is enough for queueId; a null playerTrack equals
        // only another null one.
        return Objects.equals(playerTrack, that.playerTrack) && queueId == that.queueId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(playerTrack, queueId);
    }
}
