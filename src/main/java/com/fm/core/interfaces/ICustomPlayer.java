/*
 * Read-only view of a player's current entry, play flag, duration and position; both times are in
 * ms, the units UpdatePlayerPositionCmdParam carries.
 */
package com.fm.core.interfaces;

import com.fm.core.TotalMainQTrack;

/**
 * A player whose state can be shown in the main view (see MainViewPlayerInfo).
 */
public interface ICustomPlayer {
    TotalMainQTrack getCurrentTrackAsClone() throws Throwable;

    boolean isPlaying();

    /** Duration of the track in ms. */
    long getPureDuration() throws Throwable;

    /** Current position in ms. */
    long getCurrentTimeMsec() throws Throwable;
}
