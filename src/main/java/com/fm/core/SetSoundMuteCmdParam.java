/*
 * Carries the mute flag of a mute command, with equality and hashing over that flag alone.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parameter of SET_MUTE.
 */
@JsonByFields
public class SetSoundMuteCmdParam implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Read through isMute; set only by the constructor or JSON field mapping.
     */
    private boolean mute;

    public SetSoundMuteCmdParam() {
    }

    public SetSoundMuteCmdParam(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SetSoundMuteCmdParam that = (SetSoundMuteCmdParam) o;
        return mute == that.mute;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mute);
    }
}
