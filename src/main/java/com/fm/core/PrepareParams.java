/*
 * Collects everything needed to load one piece of media: its address, the online flag, the start
 * position, the volume type, the track it belongs to and its media segments. getSegmentsDuration
 * turns the segment list into a total length.
 */
package com.fm.core;

import com.fm.core.enums.SoundVolTrackType;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * What the player loads next.
 */
@JsonByFields
public class PrepareParams implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The VLC MRL. */
    public String url;
    /** Adds a network cache for online playback. */
    public boolean needToPlayOnline;
    /** Seek position after the prepare, if > 0. */
    public long positionMsec;
    /** Selects the max volume of the track; may be null. */
    public SoundVolTrackType soundVolTrackType;
    public TotalMainQTrack currentTrack;
    /**
     * May be null or contain null entries; both are skipped when summing.
     */
    public List<MediaSegment> mediaSegments;

    public PrepareParams() {
    }

    /**
     * The sum of the segment durations (ms), 0 without segments. Used as the duration while VLC
     * reports none.
     */
    public long getSegmentsDuration() {
        long result = 0;
        if (mediaSegments != null) {
            // Example: segments of 180000 and 60000 ms plus one null entry give 240000.
            for (MediaSegment segment : mediaSegments) {
                if (segment != null) {
                    result += segment.durationMs;
                }
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PrepareParams that = (PrepareParams) o;
        // Segment lists compare element by element through MediaSegment.equals, so the same
        // segments in a different order are unequal.
        return needToPlayOnline == that.needToPlayOnline
                && positionMsec == that.positionMsec
                && Objects.equals(url, that.url)
                && soundVolTrackType == that.soundVolTrackType
                && Objects.equals(currentTrack, that.currentTrack)
                && Objects.equals(mediaSegments, that.mediaSegments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, needToPlayOnline, positionMsec, soundVolTrackType, currentTrack, mediaSegments);
    }
}
