/*
 * A lazily created singleton that holds the collaborators given to init and answers volumes from
 * the options kept in the ISoundCacheData. init must run first: applyNewSoundOptionsBySpVlcPlayers
 * dereferences soundCacheData and soundApplier directly. The two AsSafe getters catch that
 * failure, log it if a logger is set, and fall back to null or full volume. Options are copied
 * both on the way in and on the way out, so a caller never shares an instance with the cache.
 */
package com.fm.providers;

import com.fm.core.SoundOptions;
import com.fm.core.enums.SoundVolTrackType;
import com.fm.core.interfaces.ISoundApplier;
import com.fm.core.interfaces.ISoundCacheData;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import io.reactivex.Scheduler;

/**
 * Keeps the current SoundOptions (in the ISoundCacheData given to init) and answers the volume
 * (0..100) for a track type: general × typeVolume / 100.
 */
public class SoundCacheProvider {
    private static final String TAG = SoundCacheProvider.class.getSimpleName();
    private static final float MIN_VOLUME = 0f;
    private static final float MAX_VOLUME = 100f;

    /**
     * Holds the singleton and is also the lock getInstance synchronizes on, so at most one
     * instance is ever created.
     */
    private static final Model<SoundCacheProvider> soundCacheProviderModel = new Model<>(null);

    /**
     * Volatile because init may run on one thread and the getters on others; each stays null until
     * init.
     */
    private volatile IAppLogger appLogger = null;
    private volatile ISoundCacheData soundCacheData = null;
    private volatile ISoundApplier soundApplier = null;
    private volatile Scheduler mainScheduler = null;

    public static SoundCacheProvider getInstance() {
        SoundCacheProvider result = null;
        synchronized (soundCacheProviderModel) {
            result = soundCacheProviderModel.getObject();
            if (result == null) {
                result = new SoundCacheProvider();
                soundCacheProviderModel.setObject(result);
            }
        }
        return result;
    }

    private SoundCacheProvider() {
    }

    public void init(IAppLogger appLogger, ISoundCacheData soundCacheData, ISoundApplier soundApplier,
                     Scheduler mainScheduler) {
        this.appLogger = appLogger;
        this.soundCacheData = soundCacheData;
        this.soundApplier = soundApplier;
        this.mainScheduler = mainScheduler;
    }

    /**
     * Stores a copy of the options; with applyToPlayers the applier runs right here, on the
     * calling background thread (it refuses the FX thread).
     */
    public void applyNewSoundOptionsBySpVlcPlayers(SoundOptions soundOptions, boolean applyToPlayers) throws Throwable {
        ThreadType.checkNoVisualThread();
        // Stores a copy, so later changes to the caller's object do not reach the cache; a null
        // soundOptions throws from copy.
        soundCacheData.setSoundOptions(copy(soundOptions));
        if (applyToPlayers) {
            soundApplier.applyNewSoundOptionsToAllPlayers();
        }
    }

    /**
     * A copy of the current options, or null on error.
     */
    public SoundOptions getCurrSoundOptionsAsSafe() {
        SoundOptions result = null;
        try {
            result = copy(soundCacheData.getSoundOptions());
        } catch (Throwable ex) {
            logErrorAsSafe(ex);
        }
        return result;
    }

    /**
     * 0..100. A null type uses the main-sound volume. On error the full volume is returned.
     */
    public float getSoundVolumeBySoundVolTrackTypeAsSafe(SoundVolTrackType soundVolTrackType) {
        float result = MAX_VOLUME;
        try {
            SoundOptions options = soundCacheData.getSoundOptions();
            int typeVolume;
            if (soundVolTrackType == null) {
                typeVolume = options.getVolumeMainSound();
            } else {
                switch (soundVolTrackType) {
                    case ORDERS:
                        typeVolume = options.getVolumeOrders();
                        break;
                    case ANNOUNCES:
                        typeVolume = options.getVolumeAnnounces();
                        break;
                    default:
                        typeVolume = options.getVolumeMainSound();
                        break;
                }
            }
            // Example: general 80 and orders 50 give 80 × 50 / 100 = 40; the float cast keeps
            // fractions, so 33 and 50 give 16.5.
            result = options.getVolumeGeneral() * (float) typeVolume / MAX_VOLUME;
            // Clamps to 0..100: general 150 with type 100 gives 150, which becomes 100, and any
            // negative product becomes 0.
            result = Math.max(MIN_VOLUME, Math.min(MAX_VOLUME, result));
        } catch (Throwable ex) {
            logErrorAsSafe(ex);
        }
        return result;
    }

    /**
     * Copies only the four volume fields; a null src throws, and callers either catch that or let
     * it propagate.
     */
    private static SoundOptions copy(SoundOptions src) {
        SoundOptions result = new SoundOptions();
        result.setVolumeGeneral(src.getVolumeGeneral());
        result.setVolumeOrders(src.getVolumeOrders());
        result.setVolumeAnnounces(src.getVolumeAnnounces());
        result.setVolumeMainSound(src.getVolumeMainSound());
        return result;
    }

    private void logErrorAsSafe(Throwable ex) {
        // Reads the volatile once, so a concurrent init cannot change it between the null check
        // and the call.
        IAppLogger logger = appLogger;
        if (logger != null) {
            logger.logError(TAG, "", ex);
        }
    }
}
