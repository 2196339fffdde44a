/*
 * Schedules Runnables to run on the JavaFX application thread after an optional delay, and lets
 * callers cancel them before they fire. postDelayed wraps each Runnable in an EventTask whose
 * RxJava timer counts on the computation scheduler and delivers on the JavaFX thread. The task
 * list is guarded by its own lock and tracks pending tasks, so removeCallbacks can dispose their
 * timers. When a timer completes or fails, unbindEvent disposes it and takes the task off the
 * list.
 */
package com.fm.spproc.desktop.provider;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class RxHandler {
    private static final String TAG = RxHandler.class.getName();

    /**
     * Pending tasks; the list itself is the lock for every add, scan and removal.
     */
    private volatile ArrayList<EventTask> events = new ArrayList<>();

    /**
     * Same as postDelayed with a zero delay, so the Runnable still runs later on the JavaFX
     * thread, not inline.
     */
    public boolean post(@NonNull Runnable r){
        return postDelayed(r, 0);
    }

    public boolean postDelayed(@NonNull Runnable r, long delayMillis){
        EventTask et = new EventTask(r, delayMillis, ev-> unbindEvent(ev),
                (ev, ex) -> {
                    unbindEvent(ev);
                    Provider.getAppLogger().logError(TAG, "", ex);
                });
        // The task is registered and its timer started under the lock, so removeCallbacks always
        // finds the task with its timer.
        synchronized (events) {
            events.add(et);
            et.start();
        }
        return true;
    }

    /**
     * A null argument cancels every pending task; otherwise tasks are matched by reference, so
     * every pending post of the same Runnable is cancelled.
     */
    public void removeCallbacks(@Nullable Runnable r){
        synchronized (events) {
            Iterator<EventTask> it = events.iterator();
            while (it.hasNext()) {
                EventTask et = it.next();
                if (r != null && et.getTask() != r) {
                    continue;
                }

                if (et.getTimer() != null) {
                    et.getTimer().dispose();
                }
                it.remove();
            }
        }
    }

    /**
     * Disposes the timer before taking the lock and then drops the task; a task that
     * removeCallbacks has already removed is simply not found.
     */
    private void unbindEvent(EventTask et) {
        if (et == null)
            return;

        if (et.getTimer() != null)
            et.getTimer().dispose();

        synchronized (events) {
            events.remove(et);
        }
    }

    private final class EventTask {
        private Runnable mTask;
        private Disposable mTimer;
        private long delay;
        private Consumer<EventTask> onComplete;
        private BiConsumer<EventTask, Throwable> onError;

        public Runnable getTask(){
            return mTask;
        }

        public Disposable getTimer(){
            return mTimer;
        }

        public EventTask(Runnable task,
                         long delay,
                         Consumer<EventTask> onComplete,
                         BiConsumer<EventTask, Throwable> onError){
            this.mTask = task;
            this.delay = delay;
            this.onComplete = onComplete;
            this.onError = onError;
        }

        private void run(){
            if (mTask != null) {
                mTask.run();
            }
        }

        public void start(){
            // The timer emits once and completes, so run is followed by onComplete; an exception
            // thrown by the Runnable reaches onError, which logs it and unbinds the task.
            mTimer = Observable.timer(delay, TimeUnit.MILLISECONDS, Schedulers.computation())
                    .observeOn(JavaFxScheduler.platform())
                    .subscribe(aLong -> run(),
                            anError -> onError.accept(EventTask.this, anError),
                            () -> onComplete.accept(EventTask.this));
        }
    }
}
