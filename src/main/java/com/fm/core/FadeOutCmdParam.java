/*
 * Value carried by a FADE_OUT command: the wall-clock start of the volume ramp, its length, and
 * the volume fraction it ends at. Values are stored as given, with no range checks. The annotation
 * makes JSON reading fill the fields directly after the no-argument constructor. equals and
 * hashCode compare all three.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parameter of FADE_OUT: wall-clock start (ms), duration (ms) and the end volume as a fraction
 * 0..1 of the track type's max volume.
 */
@JsonByFields
public class FadeOutCmdParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private long systemTimeToFadeStartMs;
    private long fadeInOutDuration;
    private float endVolumeFrom0to1inPercents;

    /**
     * Needed for JSON reading; all values are zero until the fields are filled.
     */
    public FadeOutCmdParam() {
    }

    public FadeOutCmdParam(long systemTimeToFadeStartMs, long fadeInOutDuration, float endVolumeFrom0to1inPercents) {
        this.systemTimeToFadeStartMs = systemTimeToFadeStartMs;
        this.fadeInOutDuration = fadeInOutDuration;
        this.endVolumeFrom0to1inPercents = endVolumeFrom0to1inPercents;
    }

    public long getSystemTimeToFadeStartMs() {
        return systemTimeToFadeStartMs;
    }

    public long getFadeInOutDuration() {
        return fadeInOutDuration;
    }

    public float getEndVolumeFrom0to1inPercents() {
        return endVolumeFrom0to1inPercents;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FadeOutCmdParam that = (FadeOutCmdParam) o;
        // Float.compare treats NaN as equal to itself and -0.0f as different from 0.0f, matching
        // the boxed Float hash used by Objects.hash.
        return systemTimeToFadeStartMs == that.systemTimeToFadeStartMs
                && fadeInOutDuration == that.fadeInOutDuration
                && Float.compare(endVolumeFrom0to1inPercents, that.endVolumeFrom0to1inPercents) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(systemTimeToFadeStartMs, fadeInOutDuration, endVolumeFrom0to1inPercents);
    }
}
