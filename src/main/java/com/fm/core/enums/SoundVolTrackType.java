/*
 * Selects the track-specific volume level applied on top of the general one.
 */
package com.fm.core.enums;

/**
 * Which volume level of SoundOptions applies to a track (besides the general level).
 */
public enum SoundVolTrackType {
    MAIN_SOUND,
    ORDERS,
    ANNOUNCES
}
