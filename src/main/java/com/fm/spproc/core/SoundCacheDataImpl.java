/*
 * Keeps the current SoundOptions in a single volatile field, so a set on one thread is seen by
 * gets on others; it starts with all four volumes at DEFAULT_VOLUME.
 */
package com.fm.spproc.core;

import com.fm.core.SoundOptions;
import com.fm.core.interfaces.ISoundCacheData;

/**
 * In-memory holder of the current sound options; the server pushes them. Until then every volume
 * is 100, so fades and "apply" are not silent.
 */
public class SoundCacheDataImpl implements ISoundCacheData {
    private static final int DEFAULT_VOLUME = 100;

    private volatile SoundOptions soundOptions = createDefaultSoundOptions();

    @Override
    public SoundOptions getSoundOptions() {
        return soundOptions;
    }

    @Override
    public void setSoundOptions(SoundOptions soundOptions) {
        // Stores the reference as given, with no copy or null check; SoundCacheProvider copies
        // before calling.
        this.soundOptions = soundOptions;
    }

    private static SoundOptions createDefaultSoundOptions() {
        SoundOptions result = new SoundOptions();
        result.setVolumeGeneral(DEFAULT_VOLUME);
        result.setVolumeOrders(DEFAULT_VOLUME);
        result.setVolumeAnnounces(DEFAULT_VOLUME);
        result.setVolumeMainSound(DEFAULT_VOLUME);
        return result;
    }
}
