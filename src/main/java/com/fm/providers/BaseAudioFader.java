/*
 * Runs timed fades on a shared scheduled pool. start schedules stepAsSafe at a fixed rate; every
 * step, cancel and start take the same lock. Each step reads the time since the first step,
 * interpolates linearly between the current ends, and on reaching the duration writes the end
 * value, stops its own schedule and calls onFinished. The fader is one-shot: once started or
 * cancelled it cannot be started again.
 */
package com.fm.providers;

import com.fm.core.interfaces.AudioFaderListener;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Moves a value from getFromValue() to getToValue() over durationMs, after delayMs. Both ends are
 * read again at every step, and every step is clamped to [minValue, maxValue] and handed to
 * setNewVolume. onFinished is called once, after the last step; cancel stops without finishing.
 * Steps run on a shared pool of daemon threads, never on the FX thread.
 */
public abstract class BaseAudioFader {
    private static final String TAG = BaseAudioFader.class.getSimpleName();
    /**
     * A step every 25 ms, so a 1000 ms fade takes about 40 steps.
     */
    private static final long TICK_MS = 25;
    /**
     * The core threads are shared by every fader in the process.
     */
    private static final int POOL_SIZE = 4;

    /**
     * Created when the class is loaded, and its threads are daemons, so the JVM can exit while
     * fades are running.
     */
    private static final ScheduledExecutorService EXECUTOR = createExecutor();

    private final long delayMs;
    private final long durationMs;
    private final float minValue;
    private final float maxValue;
    private final AudioFaderListener listener;

    /**
     * Held by start, cancel and every step, so no step runs while cancel is working and none
     * changes the value once cancel has returned.
     */
    private final Object lock = new Object();
    /**
     * Stays true after the fade finishes, which keeps start from running a second time.
     */
    private volatile boolean started = false;
    private volatile boolean finished = false;
    private volatile boolean cancelled = false;
    private volatile ScheduledFuture<?> future = null;
    // Set at the first step, i.e. when the delay is over.
    private long animationStartMs = -1;

    public BaseAudioFader(long delayMs, long durationMs, float minValue, float maxValue, AudioFaderListener listener) {
        // A negative delay or duration becomes 0.
        this.delayMs = Math.max(0, delayMs);
        this.durationMs = Math.max(0, durationMs);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.listener = listener;
    }

    protected abstract IAppLogger getAppLogger();

    protected abstract float getFromValue();

    protected abstract float getToValue();

    protected abstract void setNewVolume(float value);

    /**
     * Called once after the last step. Subclasses override it; the base one notifies the listener
     * given to the constructor.
     */
    protected void onFinished() {
        if (listener != null) {
            listener.onFinished(this);
        }
    }

    /**
     * Schedules the fade. Returns false when it was already started (or cancelled).
     */
    public boolean start() {
        synchronized (lock) {
            if (started || cancelled) {
                return false;
            }
            started = true;
            // The first step comes after delayMs, then one every TICK_MS; a step that runs late
            // delays the next one, and steps of one fader never overlap.
            future = EXECUTOR.scheduleAtFixedRate(this::stepAsSafe, delayMs, TICK_MS, TimeUnit.MILLISECONDS);
            return true;
        }
    }

    /**
     * Stops future steps; onFinished is not called. Waits for a step in progress to end.
     */
    public void cancel() {
        synchronized (lock) {
            // Cancelling before start also works: start then returns false; cancel(false) does not
            // interrupt a running step.
            cancelled = true;
            ScheduledFuture<?> f = future;
            if (f != null) {
                f.cancel(false);
            }
        }
    }

    /**
     * True from start() on, the delay included.
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * False from start() until the fade finishes or is cancelled.
     */
    public boolean isNotInChangingValProgress() {
        return !started || finished || cancelled;
    }

    private void stepAsSafe() {
        try {
            synchronized (lock) {
                // A step already queued when cancel or finish happened returns without touching
                // the value.
                if (cancelled || finished) {
                    return;
                }
                long now = System.currentTimeMillis();
                // The first step stamps the start time, so the delay is not part of elapsed.
                if (animationStartMs < 0) {
                    animationStartMs = now;
                }
                long elapsed = now - animationStartMs;
                float to = getToValue();
                // With a duration of 0 the first step jumps straight to the end value.
                if (elapsed >= durationMs) {
                    setNewVolume(clamp(to));
                    // finished is set before onFinished runs, so a later step does nothing even if
                    // onFinished throws.
                    finished = true;
                    ScheduledFuture<?> f = future;
                    if (f != null) {
                        f.cancel(false);
                    }
                    // Runs on a pool thread while the lock is held.
                    onFinished();
                } else {
                    float from = getFromValue();
                    // With a duration of 1000 ms, 250 ms elapsed, from 0 and to 1, the value is
                    // 0.25.
                    double p = (double) elapsed / durationMs;
                    setNewVolume(clamp((float) (from + (to - from) * p)));
                }
            }
        } catch (Throwable ex) {
            // Caught inside the step, because an exception escaping a fixed-rate task would stop
            // all its later runs; a step that fails before the end leaves the schedule running.
            IAppLogger logger = getAppLogger();
            if (logger != null) {
                logger.logError(TAG, "", ex);
            }
        }
    }

    private float clamp(float value) {
        // If minValue is greater than maxValue, the result is always minValue.
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private static ScheduledExecutorService createExecutor() {
        final AtomicInteger counter = new AtomicInteger();
        // Names threads after the tag plus a counter and makes them daemons.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(POOL_SIZE, r -> {
            Thread thread = new Thread(r, TAG + "-" + counter.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        // Removes a cancelled periodic task from the queue at once instead of keeping it until its
        // next due time.
        executor.setRemoveOnCancelPolicy(true);
        return executor;
    }
}
