/*
 * Fades the main stage's opacity by driving a BaseOpacityFader built with the given delay and
 * duration over the range 0 to 1. Subclasses supply the start and end values through the two
 * abstract methods. Each value the fader produces is checked, scaled into the opacity range and
 * applied with setOpacityInAnyThread. When the fade finishes, actionWhenDone runs on a background
 * thread. start, cancel and the state queries forward to the inner fader.
 */
package com.fm.spproc.desktop.components;

import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.providers.BaseOpacityFader;
import com.fm.spproc.desktop.components.stages.MainStage;
import com.fm.spproc.desktop.provider.Provider;

public abstract class OpacityFader {
    private static final String TAG = OpacityFader.class.getSimpleName();
    public static final float MIN_OPACITY_VALUE = 0f;
    public static final float MAX_OPACITY_VALUE = 1f;
    private static final float MIN_OPACITY_VALUE_OF_0_TO_1 = 0f;
    private static final float MAX_OPACITY_VALUE_OF_0_1 = 1f;
    private volatile MainStage mainStage = null;
    private volatile RunnableAsSafe actionWhenDone = null;
    private volatile BaseOpacityFader baseOpacityFader = null;

    public OpacityFader(final MainStage stage, final long delay, final long duration, final RunnableAsSafe actionWhenDone) {
        mainStage = stage;
        this.actionWhenDone = actionWhenDone;
        baseOpacityFader = new BaseOpacityFader(delay, duration, MIN_OPACITY_VALUE_OF_0_TO_1, MAX_OPACITY_VALUE_OF_0_1) {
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

            @Override
            protected void setNewVolume(final float volume) {
                try {
                    AnyValueCheckers.throwIfValueNotIn0to1(volume);
                    // A null stage skips the update without error.
                    if (mainStage != null) {
                        // With bounds of 0 and 1 this mapping returns its input; for example 0.25
                        // × (1 − 0) + 0 = 0.25.
                        final float newVal = volume * (MAX_OPACITY_VALUE - MIN_OPACITY_VALUE) + MIN_OPACITY_VALUE;
                        setOpacity(newVal);
                    }
                } catch (final Throwable ex) {
                    // A value the check rejects, or a failure while setting opacity, is logged
                    // here and not passed back to the fader.
                    getAppLogger().logError(TAG, "", ex);
                }
            }

            @Override
            protected void onFinished() {
                RunnableAsSafe.execAnyActionInBackThreadAsSafe(getAppLogger(), actionWhenDone);
            }
        };
    }

    /**
     * Protected, so subclasses may override it; it needs mainStage to be non-null, which
     * setNewVolume checks first.
     */
    protected void setOpacity(final float newOpacity) {
        mainStage.setOpacityInAnyThread(newOpacity);
    }

    public boolean start() {
        return baseOpacityFader.start();
    }

    public void cancel() {
        baseOpacityFader.cancel();
    }

    public boolean isStarted() {
        return baseOpacityFader.isStarted();
    }

    public boolean isNotInChangingValProgress() {
        return baseOpacityFader.isNotInChangingValProgress();
    }

    protected abstract float getFromValueOf0to1();

    protected abstract float getToValueOf0to1();
}
