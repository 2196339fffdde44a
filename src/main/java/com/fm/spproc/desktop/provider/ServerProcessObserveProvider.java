/*
 * Watches the external server process and shuts the application down once that process is gone. A
 * background loop checks the process id from the player options through Win32Funcs on every pass,
 * whether or not anything was queued. addEvent only queues a Runnable and wakes the loop so that
 * it checks sooner. The queued Runnables themselves are never run: poll returns the first one and
 * discards the rest. One shared instance is created lazily by getInstance and discarded by reset,
 * which stops its thread.
 */
package com.fm.spproc.desktop.provider;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.exceptions.HandledStopThreadException;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ProcessesUtil;
import com.fm.libcore4all.utils.asynctask.BaseSwingWorkerProvider;
import com.fm.spproc.core.utils.Win32Funcs;
import com.fm.spproc.start.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ServerProcessObserveProvider extends BaseSwingWorkerProvider {
    private static final String TAG = ServerProcessObserveProvider.class.getName();
    public static final String KEY_ANALIZE_PROVIDER_THREAD_NAME = "ServerProcessObserveProvider";
    /**
     * Pause between checks when idle, so a vanished server process is noticed within about 4 s.
     */
    private static final long TIME_WAITING_MILLIS = 4*1_000L;
    private static final int MAX_ERROR_COUNT = 5;

    private final AtomicInteger errorsCount = new AtomicInteger(0);
    /**
     * The same counter is passed to sleepAfterDoWorkIfNeed in the loop and to
     * waitUntilEnableToAddNewEvents in addEvent.
     */
    private final AtomicLong timeAfterDoWorkBeforeSleepingMs = new AtomicLong(0L);

    private volatile Model<List<Runnable>> eventQueue = new Model(new ArrayList<Runnable>());

    /**
     * Holder and lock for the shared instance; it is null until getInstance first runs and again
     * after reset.
     */
    private static volatile Model<ServerProcessObserveProvider> serverProcessObserveProviderModel = new Model(null);

    @Override
    public String getCurrThreadNameBeginPart() {
        return KEY_ANALIZE_PROVIDER_THREAD_NAME;
    }

    public static ServerProcessObserveProvider getInstance() {
        ServerProcessObserveProvider result = null;
        synchronized (serverProcessObserveProviderModel) {
            result = serverProcessObserveProviderModel.getObject();
            if (result == null) {
                // The class is abstract, so the shared instance is an anonymous subclass that
                // supplies the application logger.
                result = new ServerProcessObserveProvider() {
                    @Override
                    public IAppLogger getAppLogger() {
                        return Provider.getAppLogger();
                    }
                };
                serverProcessObserveProviderModel.setObject(result);
            }
        }
        return result;
    }

    /**
     * Must run off the visual thread. It stops the current worker and empties the holder, so the
     * next getInstance builds a fresh instance.
     */
    public static ServerProcessObserveProvider reset() throws Throwable {
        ThreadType.checkNoVisualThread();

        ServerProcessObserveProvider result = null;
        synchronized (serverProcessObserveProviderModel) {
            result = serverProcessObserveProviderModel.getObject();
            if (result != null) {
                result.stopThread();
            }
            serverProcessObserveProviderModel.setObject(null);
        }

        return result;
    }

    private ServerProcessObserveProvider() {}

    @Override
    protected void swingWorkerProc() {
        boolean exit = false;

        // Released before the loop starts so that code waiting for all workers to start can go on.
        allThreadsThrustStarted.getObject().countDown();
        while (!exit) {
            try {
                exit = needToCancelSwingWorker(swingWorker);
                if (! exit) {
                    //обработка еще не выполнена - надо обработать событие.
                    throwHandledStopThreadExceptionIfNecessary();
                    doWork();
                    // The pause after work gets the queue, the worker monitor and the shared
                    // counter, with 4 s as the waiting time.
                    sleepAfterDoWorkIfNeed(eventQueue, swingWorkerMonitor, timeAfterDoWorkBeforeSleepingMs,
                            TIME_WAITING_MILLIS);
                }
            } catch (HandledStopThreadException stopException) {
                // On a stop request the interrupt latch is released and the thread parks for up to
                // 300 s before cancellation is checked again.
                waiterUntilInterrupted.getObject().countDown();
                getAppLogger().info(TAG,"swingWorkerProc: HandledStopThreadException ex1");
                this.sleepMonitorForHandledStopThreadExceptionAsSafe(swingWorkerMonitor,
                        300_000L);
            } catch (Throwable ex) {
                processErrorAndsleepAfterThrowInMainProcedures(ex, 5_000L);
            }
        }
    }

    @Override
    protected void doWork() throws Throwable {
        throwHandledStopThreadExceptionIfNecessary();
        boolean exit = false;

        Runnable event = null;
        do {
            // The check runs once per polled item and once more for the final null. An empty queue
            // gives one check, and any non-empty queue gives two, because poll empties it in one
            // call.
            event = poll();
            throwHandledStopThreadExceptionIfNecessary();

            processNextEventWithNullCheck(event);
            throwHandledStopThreadExceptionIfNecessary();

            if (event == null || needToCancelSwingWorker(swingWorker)) {
                exit = true;
            }
        } while(!exit);
    }

    /**
     * The argument is ignored. A non-numeric server id makes parseInt throw NumberFormatException,
     * which the loop logs before a 5 s pause.
     */
    protected void processNextEventWithNullCheck(Runnable event) {
        String serverProcessId = Main.getMain().getPlayerProcessOptions().getServerProcessId();
        int pid = Integer.parseInt(serverProcessId);

        if (!Win32Funcs.getInstance().isProcessAliveUsingWn32Api(pid)) {
            String message = String.format("Processes don't contain server process with id = %s", serverProcessId);
            message += "\n The Application will be shutdown.";
            getAppLogger().info(TAG, message);

            // Reached only when the id is not found among live processes.
            Main.exitByApplication();
        }
    }

    protected ProcessesUtil getProcessesUtil() {
        return ProcessesUtil.getInstance();
    }

    /**
     * If checkNoVisualThread throws, the failure is logged and nothing is queued; null events are
     * ignored.
     */
    public void addEvent(Runnable event) {
        try {
            ThreadType.checkNoVisualThread();
            if (event != null) {
                waitUntilEnableToAddNewEvents(timeAfterDoWorkBeforeSleepingMs);
                synchronized (eventQueue) {
                    eventQueue.getObject().add(event);
                }
                wakeUpSwingWorkerMonitor();
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Takes the first queued item and clears the whole list, so a burst of events collapses into
     * one; the size check throws if clearing left the size unchanged.
     */
    protected Runnable poll() throws Throwable {
        Runnable event = null;
        synchronized (eventQueue) {
            List<Runnable> events = eventQueue.getObject();
            if (! CollectionUtilsFm.isEmpty(events)) {
                int size1 = events.size();

                event = events.get(0);
                events.clear();

                int size2 = events.size();

                AnyValueCheckers.throwIfSizesIsEquals(size1, size2);
            }
        }
        return event;
    }

    /**
     * Returns the holder itself, not a copy; to match poll and addEvent, lock on it before using
     * the list.
     */
    protected Model<List<Runnable>> getEventQueue() {
        return eventQueue;
    }
}
