/*
 * Holds four integer volume levels, each starting at 100, with plain getters and setters for
 * field-based JSON mapping. Two static helpers work on any instance: one formats all levels into a
 * debug line without throwing, the other maps a 0..100 level onto the 0..1 scale with clamping.
 */
package com.fm.core;

import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.Serializable;
import java.util.Objects;

/**
 * The four volume levels (0..100) of the sound cache provider: general, main sound (schedule),
 * orders and announces.
 */
@JsonByFields
public class SoundOptions implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = SoundOptions.class.getSimpleName();

    /**
     * All levels default to 100, so an object built without data starts at full level; the setters
     * store any value as given, with no range check.
     */
    private int volumeGeneral = 100;
    private int volumeMainSound = 100;
    private int volumeOrders = 100;
    private int volumeAnnounces = 100;

    public SoundOptions() {
    }

    /**
     * The text of all four levels; equal options give equal texts. Never throws.
     */
    public static String getDebugInfo(SoundOptions soundOptions, IAppLogger appLogger) {
        // If formatting throws, the error is logged and this initial empty string is returned.
        String result = "";
        try {
            if (soundOptions == null) {
                result = "SoundOptions: null";
            } else {
                result = String.format("SoundOptions: volumeGeneral = %s, volumeMainSound = %s, volumeOrders = %s, volumeAnnounces = %s",
                        soundOptions.volumeGeneral, soundOptions.volumeMainSound,
                        soundOptions.volumeOrders, soundOptions.volumeAnnounces);
            }
        } catch (Throwable ex) {
            appLogger.logError(TAG, "", ex);
        }
        return result;
    }

    /**
     * A level of 0..100 as a volume of 0..1 (clamped).
     */
    public static float convertSoundCacheProvValueToJfxVolume(float valueFrom0to100) {
        // Examples: 42 gives 0.42, 150 gives 1.5 and is cut to 1, and -5 gives -0.05 and becomes
        // 0.
        float result = valueFrom0to100 / 100f;
        // Written as a negated greater-than so a NaN input, which fails every comparison, also
        // becomes 0.
        if (!(result > 0f)) {
            result = 0f;
        } else if (result > 1f) {
            result = 1f;
        }
        return result;
    }

    public int getVolumeGeneral() {
        return volumeGeneral;
    }

    public void setVolumeGeneral(int volumeGeneral) {
        this.volumeGeneral = volumeGeneral;
    }

    public int getVolumeMainSound() {
        return volumeMainSound;
    }

    public void setVolumeMainSound(int volumeMainSound) {
        this.volumeMainSound = volumeMainSound;
    }

    public int getVolumeOrders() {
        return volumeOrders;
    }

    public void setVolumeOrders(int volumeOrders) {
        this.volumeOrders = volumeOrders;
    }

    public int getVolumeAnnounces() {
        return volumeAnnounces;
    }

    public void setVolumeAnnounces(int volumeAnnounces) {
        this.volumeAnnounces = volumeAnnounces;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SoundOptions that = (SoundOptions) o;
        // All four levels take part in equality, matching the fields hashed in hashCode.
        return volumeGeneral == that.volumeGeneral
                && volumeMainSound == that.volumeMainSound
                && volumeOrders == that.volumeOrders
                && volumeAnnounces == that.volumeAnnounces;
    }

    @Override
    public int hashCode() {
        return Objects.hash(volumeGeneral, volumeMainSound, volumeOrders, volumeAnnounces);
    }
}
