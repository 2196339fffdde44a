/*
 * Value carried by a FADE_IN command: when the volume ramp starts on the wall clock, how long it
 * lasts, and the volume fraction it starts from. With no setters, the values are fixed by the
 * constructor or by JSON reading. The annotation makes JSON reading fill the fields directly after
 * the no-argument constructor. equals and hashCode cover all three values.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parameter of FADE_IN: wall-clock start (ms), duration (ms) and the start volume as a fraction
 * 0..1 of the track type's max volume.
 */
@JsonByFields
public class FadeInCmdParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private long systemTimeToFadeStartMs;
    private long fadeInOutDuration;
    private float startVolumeFrom0to1inPercents;

    /**
     * Needed for JSON reading; all values stay zero until the fields are filled.
     */
    public FadeInCmdParam() {
    }

    public FadeInCmdParam(long systemTimeToFadeStartMs, long fadeInOutDuration, float startVolumeFrom0to1inPercents) {
        this.systemTimeToFadeStartMs = systemTimeToFadeStartMs;
        this.fadeInOutDuration = fadeInOutDuration;
        this.startVolumeFrom0to1inPercents = startVolumeFrom0to1inPercents;
    }

    public long getSystemTimeToFadeStartMs() {
        return systemTimeToFadeStartMs;
    }

    public long getFadeInOutDuration() {
        return fadeInOutDuration;
    }

    public float getStartVolumeFrom0to1inPercents() {
        return startVolumeFrom0to1inPercents;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FadeInCmdParam that = (FadeInCmdParam) o;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, matching the
        // boxed Float hash used by Objects.hash.
        return systemTimeToFadeStartMs == that.systemTimeToFadeStartMs
                && fadeInOutDuration == that.fadeInOutDuration
                && Float.compare(startVolumeFrom0to1inPercents, that.startVolumeFrom0to1inPercents) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(systemTimeToFadeStartMs, fadeInOutDuration, startVolumeFrom0to1inPercents);
    }
}
