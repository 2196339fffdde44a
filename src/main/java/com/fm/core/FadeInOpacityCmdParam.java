/*
 * Value carried by a FADE_IN_OPACITY command: the wall-clock start of the opacity ramp, its
 * length, and the opacity it starts from. The annotation makes JSON reading fill the fields
 * directly after the no-argument constructor. With no setters, the values never change after that.
 * equals and hashCode compare all three.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parameter of FADE_IN_OPACITY: wall-clock start (ms), duration (ms) and the start opacity 0..1.
 */
@JsonByFields
public class FadeInOpacityCmdParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private long systemTimeToFadeStartMs;
    private long fadeInOutDuration;
    private float startOpacityFrom0to1;

    /**
     * Used only by JSON reading; the fields stay zero until it fills them.
     */
    public FadeInOpacityCmdParam() {
    }

    public FadeInOpacityCmdParam(long systemTimeToFadeStartMs, long fadeInOutDuration, float startOpacityFrom0to1) {
        this.systemTimeToFadeStartMs = systemTimeToFadeStartMs;
        this.fadeInOutDuration = fadeInOutDuration;
        this.startOpacityFrom0to1 = startOpacityFrom0to1;
    }

    public long getSystemTimeToFadeStartMs() {
        return systemTimeToFadeStartMs;
    }

    public long getFadeInOutDuration() {
        return fadeInOutDuration;
    }

    public float getStartOpacityFrom0to1() {
        return startOpacityFrom0to1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FadeInOpacityCmdParam that = (FadeInOpacityCmdParam) o;
        // Float.compare keeps equals consistent with hashCode for NaN and for signed zero.
        return systemTimeToFadeStartMs == that.systemTimeToFadeStartMs
                && fadeInOutDuration == that.fadeInOutDuration
                && Float.compare(startOpacityFrom0to1, that.startOpacityFrom0to1) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(systemTimeToFadeStartMs, fadeInOutDuration, startOpacityFrom0to1);
    }
}
