/*
 * Pushes the current sound options out to all active players at once.
 */
package com.fm.core.interfaces;

/**
 * Applies the current sound options to every active player.
 */
public interface ISoundApplier {
    void applyNewSoundOptionsToAllPlayers();
}
