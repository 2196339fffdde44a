/*
 * Reuses BaseAudioFader's timing and value range for opacity fades by passing every argument up
 * unchanged, with null as the last one.
 */
package com.fm.providers;

/**
 * The same fader for opacity: no listener, the end is reported through onFinished only.
 */
public abstract class BaseOpacityFader extends BaseAudioFader {

    public BaseOpacityFader(long delayMs, long durationMs, float minValue, float maxValue) {
        super(delayMs, durationMs, minValue, maxValue, null);
    }
}
