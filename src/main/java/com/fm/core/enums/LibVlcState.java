/*
 * Maps native libvlc playback states to Java constants whose ids equal their ordinals 0 to 7, and
 * turns an integer state back into a constant.
 */
package com.fm.core.enums;

/**
 * Mirrors libvlc_state_t (vlcj State.intValue()).
 */
public enum LibVlcState {
    libvlc_NothingSpecial(0),
    libvlc_Opening(1),
    libvlc_Buffering(2),
    libvlc_Playing(3),
    libvlc_Paused(4),
    libvlc_Stopped(5),
    libvlc_Ended(6),
    libvlc_Error(7);

    private final int id;

    LibVlcState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Unknown ids fall back to libvlc_NothingSpecial (id 0); never throws.
     */
    public static LibVlcState createById(int id) {
        // Linear scan over the eight constants: createById(4) gives libvlc_Paused, while
        // createById(42) or createById(-1) falls through to the default.
        for (LibVlcState state : values()) {
            if (state.id == id) {
                return state;
            }
        }
        return libvlc_NothingSpecial;
    }
}
