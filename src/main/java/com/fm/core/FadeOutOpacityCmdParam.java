/*
 * Value carried by a FADE_OUT_OPACITY command: the wall-clock start of the opacity ramp, its
 * duration, and the opacity it ends at. The annotation makes JSON reading fill the fields directly
 * after the no-argument constructor. There are no setters. equals and hashCode compare all three
 * values.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parameter of FADE_OUT_OPACITY: wall-clock start (ms), duration (ms) and the end opacity 0..1
 * (fraction of the max).
 */
@JsonByFields
public class FadeOutOpacityCmdParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private long systemTimeToFadeStartMs;
    private long fadeInOutDuration;
    private float endOpacityFrom0to1;

    /**
     * Used only by JSON reading; the fields stay zero until it fills them.
     */
    public FadeOutOpacityCmdParam() {
    }

    public FadeOutOpacityCmdParam(long systemTimeToFadeStartMs, long fadeInOutDuration, float endOpacityFrom0to1) {
        this.systemTimeToFadeStartMs = systemTimeToFadeStartMs;
        this.fadeInOutDuration = fadeInOutDuration;
        this.endOpacityFrom0to1 = endOpacityFrom0to1;
    }

    public long getSystemTimeToFadeStartMs() {
        return systemTimeToFadeStartMs;
    }

    public long getFadeInOutDuration() {
        return fadeInOutDuration;
    }

    public float getEndOpacityFrom0to1() {
        return endOpacityFrom0to1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FadeOutOpacityCmdParam that = (FadeOutOpacityCmdParam) o;
        // Float.compare keeps equals consistent with hashCode for NaN and for signed zero.
        return systemTimeToFadeStartMs == that.systemTimeToFadeStartMs
                && fadeInOutDuration == that.fadeInOutDuration
                && Float.compare(endOpacityFrom0to1, that.endOpacityFrom0to1) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(systemTimeToFadeStartMs, fadeInOutDuration, endOpacityFrom0to1);
    }
}
