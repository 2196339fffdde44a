/*
 * Runs a background loop that drains a queue of VisualUpdaterEvent objects and runs each event's
 * runnable. Producers call addEvent from any thread. swingWorkerProc repeatedly calls doWork,
 * which calls poll until the queue is empty, then pauses on swingWorkerMonitor. poll coalesces
 * events: only the latest event of the oldest queued type is run, and the earlier ones of that
 * type are dropped.
 */
package com.fm.spproc.desktop.provider.tasks;

import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.exceptions.HandledStopThreadException;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.asynctask.BaseSwingWorkerProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public abstract class VisualUpdaterThread extends BaseSwingWorkerProvider {
    private static final String TAG = VisualUpdaterThread.class.getName();
    private static final String MY_THREAD_NAME = "VisualUpdaterThread";
    private static final long TIME_WAITING_MILLIS = 2000;
    /**
     * Shared between producers and the worker; every read or change of the list locks on this
     * model object.
     */
    private volatile Model<List<VisualUpdaterEvent>> eventQueueModel = new Model<>(new ArrayList<VisualUpdaterEvent>());

    public void reset() throws Throwable {
        ThreadType.checkNoVisualThread();
        stopThread();

    }

    public String getCurrThreadNameBeginPart() {
        return MY_THREAD_NAME;
    }

    @Override
    protected void swingWorkerProc() {
        boolean exit = false;
        allThreadsThrustStarted.getObject().countDown();
        while (!exit) {
            try {
                // The loop ends only when needToCancelSwingWorker reports cancellation; both catch
                // blocks fall through and keep looping.
                exit = needToCancelSwingWorker(swingWorker);
                if (!exit) {
                    throwHandledStopThreadExceptionIfNecessary();
                    doWork();
                    throwHandledStopThreadExceptionIfNecessary();
                    // Pauses on swingWorkerMonitor for at most TIME_WAITING_MILLIS (2000 ms)
                    // before draining again; addEvent calls wakeUpSwingWorkerMonitor after
                    // queuing.
                    sleepMonitor(swingWorkerMonitor, TIME_WAITING_MILLIS);
                }
            } catch (HandledStopThreadException stopEx) {
                // On a stop request, signals waiterUntilInterrupted, then idles up to 300000 ms (5
                // minutes) per pass instead of working, until cancellation ends the loop.
                waiterUntilInterrupted.getObject().countDown();
                getAppLogger().info(TAG, "swingWorkerProc: HandledStopThreadException ex1");
                sleepMonitorForHandledStopThreadExceptionAsSafe(swingWorkerMonitor, 60L * 5L * 1000L);
            } catch (Throwable ex) {
                // Any other failure is handed over with a 5000 ms pause, and the loop retries.
                processErrorAndsleepAfterThrowInMainProcedures(ex, 1000L * 5L);
            }
        }
    }



    /**
     * Runs coalesced events one by one until poll returns null or cancellation is requested; the
     * null from an empty queue passes through processNextEventWithNullCheck harmlessly.
     */
    protected void doWork() throws Throwable {
        throwHandledStopThreadExceptionIfNecessary();
        boolean exit = false;
        VisualUpdaterEvent event = null;
        do {
            event = poll();
            throwHandledStopThreadExceptionIfNecessary();
            processNextEventWithNullCheck(event);
            throwHandledStopThreadExceptionIfNecessary();
            if (event == null || needToCancelSwingWorker(swingWorker)) {
                exit = true;
            }
        } while (!exit);
    }


    /**
     * Runs the runnable synchronously on the calling worker thread; null events and events without
     * a runnable are ignored.
     */
    protected void processNextEventWithNullCheck(VisualUpdaterEvent event) {
        if (event != null) {
            if (event.getRunnableAsSafe() != null) {
                event.getRunnableAsSafe().run();
            }
        }
    }

    /**
     * Null events are dropped, so this method never puts nulls in the queue; exceptions are
     * logged, not thrown back to the producer.
     */
    public void addEvent(VisualUpdaterEvent event) {
        try {
            if (event != null) {
                synchronized (eventQueueModel) {
                    (eventQueueModel.getObject()).add(event);
                }
                wakeUpSwingWorkerMonitor();
            }
        } catch (Exception ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }



    /**
     * Returns null for an empty queue. Example: the queue [A1, B1, A2, B2] gives A2 and leaves
     * [B1, B2]; the next call gives B2 and empties it.
     */
    protected VisualUpdaterEvent poll() throws Throwable {
        VisualUpdaterEvent event = null;
        synchronized (eventQueueModel) {
            List<VisualUpdaterEvent> events = eventQueueModel.getObject();
            if (!CollectionUtilsFm.isEmpty(events)) {
                int sizeBefore = events.size();
                VisualUpdaterEvent firstEvent = events.get(0);
                event = clearQueueFromEventsAndGetLast(firstEvent, events);
                int sizeAfter = events.size();
                // The first event always matches its own type and is removed, so equal sizes would
                // mean nothing was taken.
                AnyValueCheckers.throwIfSizesIsEquals(sizeBefore, sizeAfter);
                eventQueueModel.setObject(events);
            }
        }
        return event;
    }

    /**
     * Removes every null and every event whose type equals firstEvent's type, returning the last
     * such event in queue order; the list is changed in place, so the caller must hold the
     * eventQueueModel lock.
     */
    protected VisualUpdaterEvent clearQueueFromEventsAndGetLast(VisualUpdaterEvent firstEvent, List<VisualUpdaterEvent> events) throws Throwable {
        ThreadType.checkNoVisualThread();
        Objects.requireNonNull(firstEvent);
        Objects.requireNonNull(firstEvent.getEventType());
        AnyValueCheckers.throwIfCollectionIsEmpty(events);
        VisualUpdaterEvent result = null;
        VisualUpdaterEvent nextEvent = null;
        Iterator<VisualUpdaterEvent> iterator = events.iterator();
        while (iterator.hasNext()) {
            nextEvent = iterator.next();
            if (nextEvent == null) {
                iterator.remove();
            } else if (nextEvent.getEventType() == firstEvent.getEventType()) {
                result = nextEvent;
                iterator.remove();
            }
        }
        return result;
    }



    protected Model<List<VisualUpdaterEvent>> getEventQueueModel() {
        return eventQueueModel;
    }

    /**
     * Returns a fresh list of queued events of the given type without removing them; a null type
     * yields an empty list.
     */
    public List<VisualUpdaterEvent> getEventsByType(VisualUpdaterEventType eventType) {
        List<VisualUpdaterEvent> result = new ArrayList<>();
        if (eventType != null) {
            synchronized (eventQueueModel) {
                List<VisualUpdaterEvent> events = eventQueueModel.getObject();
                if (!CollectionUtilsFm.isEmpty(events)) {
                    for (VisualUpdaterEvent event : events) {
                        if (event != null) {
                            if (event.getEventType() == eventType) {
                                result.add(event);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }




}
