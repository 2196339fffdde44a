/*
 * Drives OpacityFader through a subclass that records each opacity step instead of changing the
 * stage, with the fade range fixed at 0.2 to 0.8. The tests check the delay, rising steps, the
 * final value, a single run of the finish action, and cancel. A third test applies SoundOptions
 * through SoundCacheProvider and reads back each track type's volume, restoring the earlier
 * options afterwards. The player is started first because the fader takes Main's primary stage and
 * Provider's logger.
 */
package com.fm.spproc.desktop.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.core.SoundOptions;
import com.fm.core.enums.SoundVolTrackType;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.providers.SoundCacheProvider;
import com.fm.spproc.PlayerHarness;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.start.Main;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The fader the volume and opacity fades run on, and the volume a track type gets from the sound options. */
class FaderAndSoundOptionsTest {

    @BeforeAll
    static void startPlayer() throws Exception {
        // The fader's constructor needs the primary stage, which exists only once the harness
        // reports the player as started.
        PlayerHarness.get();
    }

    /**
     * finished counts down through the runnable passed as the finish action, so a count of zero
     * means the fader finished; setOpacity only appends to steps.
     */
    private static OpacityFader fader(long delay, long duration, List<Float> steps, CountDownLatch finished) {
        return new OpacityFader(Main.getMain().getVisualApp().getPrimaryStage(), delay, duration,
                new RunnableAsSafe(Provider.getAppLogger(), finished::countDown)) {
            @Override
            protected void setOpacity(float newOpacity) {
                steps.add(newOpacity);
            }

            @Override
            protected float getFromValueOf0to1() {
                return 0.2f;
            }

            @Override
            protected float getToValueOf0to1() {
                return 0.8f;
            }
        };
    }

    @Test
    void fadeWaitsForItsDelayStepsToTheEndAndFinishesOnce() throws Exception {
        // A copy-on-write list, so steps can be appended while the test reads them.
        List<Float> steps = new CopyOnWriteArrayList<>();
        CountDownLatch finished = new CountDownLatch(1);
        OpacityFader fader = fader(300, 500, steps, finished);
        long start = System.currentTimeMillis();
        assertTrue(fader.start());
        assertTrue(fader.isStarted());
        assertFalse(fader.isNotInChangingValProgress());
        // 150 ms is half of the 300 ms delay, so no step may be set yet.
        Thread.sleep(150);
        assertTrue(steps.isEmpty(), "nothing before the delay");
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        // Delay plus duration, 300 + 500 = 750 ms, is the earliest the finish action may run.
        assertTrue(System.currentTimeMillis() - start >= 750);
        assertTrue(steps.size() >= 3, "steps: " + steps);
        for (int i = 1; i < steps.size(); i++) {
            assertTrue(steps.get(i) >= steps.get(i - 1), "rises: " + steps);
        }
        // The last step lands exactly on the to-value, 0.8.
        assertEquals(0.8f, steps.get(steps.size() - 1), 1e-6);
        assertTrue(fader.isNotInChangingValProgress());
    }

    @Test
    void cancelStopsWhereItIsWithoutFinishing() throws Exception {
        List<Float> steps = new CopyOnWriteArrayList<>();
        CountDownLatch finished = new CountDownLatch(1);
        OpacityFader fader = fader(0, 1000, steps, finished);
        fader.start();
        // About 300 ms into a 1000 ms fade with no delay.
        Thread.sleep(300);
        fader.cancel();
        int stepsAtCancel = steps.size();
        assertFalse(finished.await(1500, TimeUnit.MILLISECONDS));
        // Allows one step that was already in flight when cancel returned.
        assertTrue(steps.size() <= stepsAtCancel + 1);
        // The fade stops below the 0.8 target, and the latch stays at 1 for 1.5 s, so cancel never
        // runs the finish action.
        assertTrue(steps.get(steps.size() - 1) < 0.8f);
    }

    @Test
    void eachTrackTypeGetsItsVolumeFromTheSoundOptions() throws Throwable {
        SoundCacheProvider provider = SoundCacheProvider.getInstance();
        SoundOptions before = provider.getCurrSoundOptionsAsSafe();
        SoundOptions options = new SoundOptions();
        // General 50 scales each type: 80 gives 40, 60 gives 30, 20 gives 10, that is, type ×
        // general / 100.
        options.setVolumeGeneral(50);
        options.setVolumeMainSound(80);
        options.setVolumeOrders(60);
        options.setVolumeAnnounces(20);
        try {
            provider.applyNewSoundOptionsBySpVlcPlayers(options, false);
            assertEquals(40f, provider.getSoundVolumeBySoundVolTrackTypeAsSafe(SoundVolTrackType.MAIN_SOUND), 1e-3);
            assertEquals(30f, provider.getSoundVolumeBySoundVolTrackTypeAsSafe(SoundVolTrackType.ORDERS), 1e-3);
            assertEquals(10f, provider.getSoundVolumeBySoundVolTrackTypeAsSafe(SoundVolTrackType.ANNOUNCES), 1e-3);
        } finally {
            // Restores the earlier options so later tests keep the player's volumes.
            provider.applyNewSoundOptionsBySpVlcPlayers(before, false);
        }
    }
}
