/*
 * Holds the current SoundOptions, which are read and replaced through this getter and setter pair.
 */
package com.fm.core.interfaces;

import com.fm.core.SoundOptions;

/**
 * Storage of the current sound options used by SoundCacheProvider.
 */
public interface ISoundCacheData {
    SoundOptions getSoundOptions();

    void setSoundOptions(SoundOptions soundOptions);
}
