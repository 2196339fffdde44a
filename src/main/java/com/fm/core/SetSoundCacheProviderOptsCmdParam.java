/*
 * Wraps one SoundOptions value so two related commands share a parameter type; equality defers to
 * SoundOptions.equals.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parameter of SET_SOUND_CACHE_PROVIDER_OPTS and SET_SOUND_CACHE_PROVIDER_OPTS_WO_SOUND_UPDATING.
 */
@JsonByFields
public class SetSoundCacheProviderOptsCmdParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private SoundOptions soundOptions;

    public SetSoundCacheProviderOptsCmdParam() {
    }

    public SetSoundCacheProviderOptsCmdParam(SoundOptions soundOptions) {
        // Stores the given reference, so later changes made through that object's setters are seen
        // through this parameter as well.
        this.soundOptions = soundOptions;
    }

    public SoundOptions getSoundOptions() {
        return soundOptions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SetSoundCacheProviderOptsCmdParam that = (SetSoundCacheProviderOptsCmdParam) o;
        // A null options value equals only another null.
        return Objects.equals(soundOptions, that.soundOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(soundOptions);
    }
}
