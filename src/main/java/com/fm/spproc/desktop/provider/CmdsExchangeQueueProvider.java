/*
 * Runs a background worker that reports player state to a server over HTTP POST and hands the
 * commands found in each reply to CmdExecQueueProvider. Callers push state snapshots through
 * addEvent, and the loop in swingWorkerProc drains them in FIFO order through doWork and poll. It
 * sends one request per snapshot, then one more built from the player's current cloned state once
 * the queue is empty. Requests go out only while ClientWebServer reports that it is started and
 * alive. One shared instance is created lazily by getInstance and discarded by reset, which stops
 * its thread.
 */
package com.fm.spproc.desktop.provider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.InterProcessCmdFtResults;
import com.fm.core.PlayerProcessOptions;
import com.fm.core.PlayerProcessStateDescr;
import com.fm.jsonlib.JSONObject;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.exceptions.HandledStopThreadException;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.HttpUtils;
import com.fm.libcore4all.utils.asynctask.BaseSwingWorkerProvider;
import com.fm.spproc.desktop.components.VlcVideoPlayer;
import com.fm.spproc.start.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public abstract class CmdsExchangeQueueProvider extends BaseSwingWorkerProvider {
    private static final String TAG = CmdsExchangeQueueProvider.class.getName();
    public static final String KEY_ANALIZE_PROVIDER_THREAD_NAME = "CommandsExchangeQueueProvider";
    /**
     * Longest pause between passes, so even with nothing queued the server is contacted about once
     * every 9 s (9*1000 ms).
     */
    private static final long TIME_WAITING_MILLIS = 9*1000L;
    private static final long DEBUG_INTERVAL_MS = 30*1_000L;

    /**
     * Time of the last debug interval mark; starting at 0 makes the first check pass at once.
     */
    private final AtomicLong lastDebugInfoTimeMs = new AtomicLong(0L);
    /**
     * FIFO of pending snapshots; addEvent and poll both lock on this Model before touching the
     * list.
     */
    private volatile Model<ArrayList<PlayerProcessStateDescr>> eventQueue =
            new Model(new ArrayList<PlayerProcessStateDescr>());

    /**
     * Holder and lock for the shared instance; it is null until getInstance first runs and again
     * after reset.
     */
    private static volatile Model<CmdsExchangeQueueProvider> commandsExchangeQueueProviderModel = new Model(null);

    @Override
    public String getCurrThreadNameBeginPart() {
        return KEY_ANALIZE_PROVIDER_THREAD_NAME;
    }

    public static CmdsExchangeQueueProvider getInstance() {
        CmdsExchangeQueueProvider result = null;
        synchronized (commandsExchangeQueueProviderModel) {
            result = commandsExchangeQueueProviderModel.getObject();
            if (result == null) {
                // The class is abstract, so the shared instance is an anonymous subclass that
                // supplies the application logger.
                result = new CmdsExchangeQueueProvider() {
                    @Override
                    public IAppLogger getAppLogger() {
                        return Provider.getAppLogger();
                    }
                };
                commandsExchangeQueueProviderModel.setObject(result);
            }
        }
        return result;
    }

    /**
     * Must run off the visual thread. It stops the current worker and empties the holder, so the
     * next getInstance builds a fresh instance; it returns the stopped instance, or null if there
     * was none.
     */
    public static CmdsExchangeQueueProvider reset() throws Throwable {
        ThreadType.checkNoVisualThread();

        CmdsExchangeQueueProvider result = null;
        synchronized (commandsExchangeQueueProviderModel) {
            result = commandsExchangeQueueProviderModel.getObject();
            if (result != null) {
                result.stopThread();
            }
            commandsExchangeQueueProviderModel.setObject(null);
        }

        return result;
    }

    private CmdsExchangeQueueProvider() {}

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
                    throwHandledStopThreadExceptionIfNecessary();

                    // Waits up to 9 s on the same monitor that addEvent passes to
                    // wakeUpSwingWorkerMonitor after queuing.
                    this.sleepMonitor(swingWorkerMonitor, TIME_WAITING_MILLIS);
                }
            } catch (HandledStopThreadException stopException) {
                waiterUntilInterrupted.getObject().countDown();
                getAppLogger().info(TAG,"swingWorkerProc: HandledStopThreadException ex1");
                this.sleepMonitorForHandledStopThreadExceptionAsSafe(swingWorkerMonitor,
                        300_000L);
            } catch (Throwable ex) {
                // Any other failure goes to the base class with a 5 s pause, and then the loop
                // tries again.
                processErrorAndsleepAfterThrowInMainProcedures(ex, 5_000L);
            }
        }
    }

    @Override
    protected void doWork() throws Throwable {
        throwHandledStopThreadExceptionIfNecessary();
        boolean exit = false;

        PlayerProcessStateDescr event = null;
        // A null from poll is still processed, which sends the current player state, and then ends
        // the pass. Example: two queued snapshots give three POSTs: the first, the second, then a
        // fresh clone.
        do {
            event = poll();
            throwHandledStopThreadExceptionIfNecessary();

            processNextEventWithNullCheck(event);
            throwHandledStopThreadExceptionIfNecessary();

            if (event == null || needToCancelSwingWorker(swingWorker)) {
                exit = true;
            }
        } while(!exit);
    }

    protected void processNextEventWithNullCheck(PlayerProcessStateDescr playerProcessState) {
        sendOneRequestProcAsSafe(playerProcessState);
    }

    /**
     * Must run off the visual thread; a null argument means the player's current state is reported
     * instead.
     */
    protected void sendOneRequestProc(PlayerProcessStateDescr playerProcessStateDescr) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (playerProcessStateDescr == null) {
            playerProcessStateDescr = getVlcVideoPlayer().getPlayerProcessStateDescrCloned();
        }

        JSONObject jsonObject = playerProcessStateDescr.convertToJsonObjectAsSafe(getAppLogger(),
                Provider.getAppWrapper().getJacksonMapper());
        // The connection timeout for the POST is read from the process options, with 5000 given as
        // the second argument.
        int timeoutConnectionWithServer = PlayerProcessOptions.getClientServerTimeoutConnection(getPlayerProcessOptions(),
                5000);
        //отправляем события серверу
        JSONObject answer = HttpUtils.getInstance().sendPOST(getAppLogger(), jsonObject.toString(),
                Main.getMain().getPlayerProcessOptions().getFullPostUrl(),
                timeoutConnectionWithServer);

        // The reply is parsed with the shared Jackson mapper; an empty or missing command list
        // puts nothing on the execution queue.
        List<InterProcessCmdFtResults> commands = InterProcessCmdFtResults.convertJsonObjectToCommands(
                getJacksonMapper(),
                answer);
        addAnswerToLogIfNeed(getAppLogger(), "answer by server", answer, commands);

        if (! CollectionUtilsFm.isEmpty(commands)) {
            getCmdExecQueueProvider().addEvent(commands);
        }

        //сбрасываем устаревшие команды.
        playerProcessStateDescr.clearOutDatedCommands();
    }

    protected PlayerProcessOptions getPlayerProcessOptions() {
        return Main.getMain().getPlayerProcessOptions();
    }

    /**
     * Builds a description of the reply and of the parsed command types only when the reply is
     * non-null and at least one command was parsed.
     */
    public static void addAnswerToLogIfNeed(IAppLogger appLogger,
                                      String descriptionOfJsonObject,
                                      JSONObject jsonObject, List<InterProcessCmdFtResults> parsedCommands)
            throws Throwable {

        ThreadType.checkNoVisualThread();

        if (jsonObject != null && !CollectionUtilsFm.isEmpty(parsedCommands)) {
            String message = descriptionOfJsonObject + ": " + jsonObject;

            message += "\n parsed commands by jsonObject:";

            StringBuilder sb = InterProcessCmdFtResults.collectCmdTypesToDebug(parsedCommands);
            message += "\n" + sb;
        }
    }

    protected ObjectMapper getJacksonMapper() {
        return Provider.getAppWrapper().getJacksonMapper();
    }

    protected CmdExecQueueProvider getCmdExecQueueProvider() {
        return CmdExecQueueProvider.getInstance();
    }

    /**
     * Every failure, HTTP errors included, is logged here so the drain loop keeps going. When the
     * web server is not up, the snapshot already taken from the queue is dropped without being
     * sent.
     */
    protected void sendOneRequestProcAsSafe(PlayerProcessStateDescr playerProcessStateDescr) {
        try {
            boolean aliveAndStarted = isClientWebServerAliveAndStarted();
            if (aliveAndStarted) {
                sendOneRequestProc(playerProcessStateDescr);
            }

            addDebugInfoToLogIfNeed(aliveAndStarted);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Moves the stored mark only after at least 30 s; for example, a mark at 10 000 ms checked at
     * 35 000 ms gives 25 000 ms, so the mark stays.
     */
    protected void addDebugInfoToLogIfNeed(boolean aliveAndStarted) throws Throwable {
        ThreadType.checkNoVisualThread();

        long currentTimeMs = System.currentTimeMillis();
        long timeSinceLastDebugInfo = currentTimeMs - this.lastDebugInfoTimeMs.get();
        if (timeSinceLastDebugInfo >= CmdsExchangeQueueProvider.DEBUG_INTERVAL_MS) {
            this.lastDebugInfoTimeMs.set(currentTimeMs);
        }
    }

    protected VlcVideoPlayer getVlcVideoPlayer() {
        return VlcVideoPlayer.getInstance();
    }

    /**
     * Null events are ignored, and failures are logged rather than passed to the caller.
     */
    public void addEvent(PlayerProcessStateDescr event) {
        try {
            if (event != null) {
                synchronized (eventQueue) {
                    eventQueue.getObject().add(event);
                }
                wakeUpSwingWorkerMonitor();
            }
        } catch (Exception ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Removes and returns the oldest snapshot, or null when the queue is empty; the size check
     * throws if the removal did not shrink the list.
     */
    protected PlayerProcessStateDescr poll() throws Throwable {
        PlayerProcessStateDescr event = null;
        synchronized (eventQueue) {
            ArrayList<PlayerProcessStateDescr> events = eventQueue.getObject();
            if (! CollectionUtilsFm.isEmpty(events)) {
                int size1 = events.size();

                event = events.get(0);
                events.remove(0);

                int size2 = events.size();

                AnyValueCheckers.throwIfSizesIsEquals(size1, size2);
            }
        }
        return event;
    }

    /**
     * isAlive is asked only once the instance exists and reports started; in every other case the
     * result is false.
     */
    protected boolean isClientWebServerAliveAndStarted() {
        boolean aliveAndStarted = false;
        if (getClientWebServer() != null && getClientWebServer().getStarted()) {
            aliveAndStarted = getClientWebServer().isAlive();
        }
        return aliveAndStarted;
    }

    protected ClientWebServer getClientWebServer() {
        return ClientWebServer.getInstance();
    }
}
