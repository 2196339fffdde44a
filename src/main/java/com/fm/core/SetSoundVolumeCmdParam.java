/*
 * Carries one absolute volume for a set-volume command.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parameter of SET_SOUND_VOLUME: the absolute volume 0..1.
 */
@JsonByFields
public class SetSoundVolumeCmdParam implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stored as given; nothing here clamps the value to 0..1.
     */
    private float soundVolumeFrom0to1;

    public SetSoundVolumeCmdParam() {
    }

    public SetSoundVolumeCmdParam(float soundVolumeFrom0to1) {
        this.soundVolumeFrom0to1 = soundVolumeFrom0to1;
    }

    public float getSoundVolumeFrom0to1() {
        return soundVolumeFrom0to1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SetSoundVolumeCmdParam that = (SetSoundVolumeCmdParam) o;
        // Float.compare makes NaN equal to NaN and tells 0.0 apart from -0.0.
        return Float.compare(soundVolumeFrom0to1, that.soundVolumeFrom0to1) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(soundVolumeFrom0to1);
    }
}
