/*
 * Fades the volume of a VLC embedded media player by wrapping a BaseAudioFader built with the
 * given delay, duration and a 0 to 1 range. Subclasses supply the start and end values. Each new
 * level is converted to VLC's 0 to 100 scale and applied under a lock on the player, tagged as
 * fade-in or fade-out according to fadeInProcessFinal. start, cancel and the state queries pass
 * through to the inner fader, and its finish is reported to the listener. Static helpers clamp and
 * convert volumes and stop a player under the same lock.
 */
package com.fm.spproc.desktop.components;

import com.fm.core.interfaces.AudioFaderListener;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.providers.BaseAudioFader;
import com.fm.spproc.core.enums.VolumeChangeSource;
import com.fm.spproc.desktop.provider.Provider;

import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;

public abstract class VlcAudioFader {
    private static final String TAG = VlcAudioFader.class.getSimpleName();

    private static final int MIN_SOUND_VALUE = 0;
    private static final int MAX_SOUND_VALUE = 100;
    private static final float MIN_SOUND_VALUE_OF_0_TO_1 = 0f;
    private static final float MAX_SOUND_VALUE_OF_0_1 = 1F;

    /**
     * These fields are volatile, so the inner fader's callbacks see the references assigned in the
     * constructor even when they run on another thread.
     */
    private volatile EmbeddedMediaPlayer player = null;
    private volatile AudioFaderListener listener = null;
    private volatile BaseAudioFader baseAudioFader = null;

    public VlcAudioFader(
            final EmbeddedMediaPlayer player,
            long delay,
            long duration,
            AudioFaderListener listener,
            final boolean fadeInProcessFinal) {
        this.player = player;
        this.listener = listener;

        baseAudioFader =
                new BaseAudioFader(
                        delay,
                        duration,
                        MIN_SOUND_VALUE_OF_0_TO_1,

                        MAX_SOUND_VALUE_OF_0_1,
                        null) {

                    @Override
                    protected IAppLogger getAppLogger() {
                        return Provider.getAppLogger();
                    }

                    @Override
                    protected float getFromValue() {
                        return getFromValueOf0to1();
                    }

                    @Override
                    protected float getToValue() {
                        return getToValueOf0to1();
                    }

                    // Receives each new level from the inner fader. The level is checked against 0
                    // to 1 and then converted by truncation, so 0.257 becomes 25 and 1.0 becomes
                    // 100. Locking on the player keeps this step and stopAudioMediaPlayerComponent
                    // from running at the same time for the same player. Any failure is logged and
                    // that step is skipped.
                    @Override
                    protected void setNewVolume(float volumeFrom0to1) {
                        try {
                            AnyValueCheckers.throwIfValueNotIn0to1(volumeFrom0to1);

                            if (player != null) {
                                synchronized (player) {
                                    boolean released = isAudioMediaPlayerComponentReleased(player);
                                    if (!released) {
                                        int newValFrom0to100 = (int) (volumeFrom0to1 * 100);
                                        VolumeChangeSource volumeChangeSource =
                                                VolumeChangeSource.VlcAudioFader_setNewVolume_fadeIn;
                                        if (!fadeInProcessFinal) {
                                            volumeChangeSource =
                                                    VolumeChangeSource.VlcAudioFader_setNewVolume_fadeOut;
                                        }
                                        VlcVideoPlayer.setVolumeForMediaPlayerAsSafe(player, newValFrom0to100, volumeChangeSource);
                                    }
                                }
                            }
                        } catch (Throwable ex) {
                            getAppLogger().logError(VlcAudioFader.TAG, "", ex);
                        }
                    }

                    // The listener receives the inner BaseAudioFader, not this wrapper.
                    @Override
                    protected void onFinished() {
                        if (VlcAudioFader.this.listener != null) {
                            VlcAudioFader.this.listener.onFinished(baseAudioFader);
                        }

                    }
                };
    }

    /**
     * Synchronizes on the same player monitor as setNewVolume, so a stop cannot overlap a fade
     * step on that player. A null player is ignored.
     */
    public static void stopAudioMediaPlayerComponent(
            EmbeddedMediaPlayer audioMediaPlayerComponent) {
        if (audioMediaPlayerComponent != null) {
            synchronized (audioMediaPlayerComponent) {
                audioMediaPlayerComponent.controls().stop();
            }
        }
    }

    /**
     * Reports released only for a null player. Any non-null player counts as not released.
     */
    public static boolean isAudioMediaPlayerComponentReleased(
            EmbeddedMediaPlayer audioMediaPlayerComponent) {
        boolean result = false;

        if (audioMediaPlayerComponent == null) {
            result = true;
        }

        return result;
    }

    public boolean start() {
        return baseAudioFader.start();
    }

    public void cancel() {
        baseAudioFader.cancel();
    }

    public boolean isStarted() {
        return baseAudioFader.isStarted();
    }

    public boolean isNotInChangingValProgress() {
        return baseAudioFader.isNotInChangingValProgress();
    }

    protected abstract float getFromValueOf0to1();

    protected abstract float getToValueOf0to1();

    /**
     * Clamps to 0 through 100: -5 gives 0, 130 gives 100 and 42 stays 42.
     */
    public static int correctVlcSoundVolume(int volumneFrom0to100) {
        if (volumneFrom0to100 < MIN_SOUND_VALUE) {
            volumneFrom0to100 = MIN_SOUND_VALUE;
        }

        if (volumneFrom0to100 > MAX_SOUND_VALUE) {
            volumneFrom0to100 = MAX_SOUND_VALUE;
        }

        return volumneFrom0to100;
    }

    /**
     * Scales by 100 and truncates toward zero, then clamps. So 0.999 gives 99, 1.25 gives 125 and
     * then 100, and -0.2 gives -20 and then 0.
     */
    public static int convertVolume0to1ToVlcVolume0to100(
            float volumeFrom0to1) {
        int volumeFrom0to100 = (int) (volumeFrom0to1 * 100);

        volumeFrom0to100 = correctVlcSoundVolume(volumeFrom0to100);

        return volumeFrom0to100;
    }
}
