/*
 * Handles a server's POST of JSON commands for this player process and answers with the player's
 * current state. serve reads and parses the body, then queues the commands on CmdExecQueueProvider
 * with a completion callback. It waits up to a timeout for them to end, then returns the
 * PlayerProcessStateDescr from getPlayerProcessStateDescrCloned, carrying the results of the
 * commands that ended in time. Failures become a forbidden response with the error text. Outdated
 * commands are cleared from PlayersHolder after every request.
 */
package com.fm.spproc.desktop.provider.web_server_handler;

import com.fm.core.InterProcessCmdFtResults;
import com.fm.core.PlayerProcessOptions;
import com.fm.core.PlayerProcessStateDescr;
import com.fm.core.PlayersHolder;
import com.fm.jsonlib.JSONObject;
import com.fm.libcore4all.core.RunnableAsSafeFtParam;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.RunnableWithParam;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.FilesUtilsAll;
import com.fm.libcore4all.utils.HttpUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.InterProcessCmdFtResultsFtEndAction;
import com.fm.spproc.core.interfaces.SPRequestHandler;
import com.fm.spproc.desktop.components.VlcVideoPlayer;
import com.fm.spproc.desktop.provider.ClientWebServer;
import com.fm.spproc.desktop.provider.CmdExecQueueProvider;
import com.fm.spproc.desktop.provider.CmdsExchangeQueueProvider;
import com.fm.spproc.desktop.provider.Provider;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CmdByServerHandler implements SPRequestHandler {
/**
 * Content type sent with every response here, even though the body is JSON.
 */
private static final String MIME_TYPE_AUDIO_MPEGURL = "audio/mpegurl";
    public static final String TAG = CmdByServerHandler.class.getSimpleName();
    private static volatile long index = 0L;
    @Override
    public NanoHTTPD.Response serve(ClientWebServer server, NanoHTTPD.IHTTPSession session) {
        NanoHTTPD.Response result = null;
        String jsonByServerAsStr = null;
        try {
            InputStream sessionInputStream = session.getInputStream();
            // Waits for data on the session stream, then reads the whole POST body as a string;
            // the string is kept for the error log.
            HttpUtils.getInstance().waitDataFromInputStreamAsSafe(getAppLogger(), sessionInputStream);
            jsonByServerAsStr = getFilesUtilsAll().convertPOSTInputStreamToString(getAppLogger(), sessionInputStream);
            JSONObject jsonByServer = new JSONObject(jsonByServerAsStr);
            // Parses the JSON into commands with the app's Jackson mapper; a malformed body throws
            // and goes to the catch block.
            List<InterProcessCmdFtResults> commandsToExec = InterProcessCmdFtResults.convertJsonObjectToCommands(Provider.getAppWrapper().getJacksonMapper(), jsonByServer);
            CmdsExchangeQueueProvider.addAnswerToLogIfNeed(getAppLogger(), "request by server", jsonByServer, commandsToExec);
            JSONObject jsonToServer = new JSONObject();
            if (!CollectionUtilsFm.isEmpty(commandsToExec)) {
                // One latch count per command; each completion callback adds its ended command and
                // counts down once.
                CountDownLatch countDownLatch = new CountDownLatch(commandsToExec.size());
                final List<InterProcessCmdFtResults> endedCommands = new ArrayList<>();
                RunnableAsSafeFtParam<InterProcessCmdFtResults> afterEndAction = new RunnableAsSafeFtParam<InterProcessCmdFtResults>(getAppLogger()
                        , new RunnableWithParam<InterProcessCmdFtResults>() {
                    @Override
                    public void run(InterProcessCmdFtResults endedCmd) {
                        // Callbacks may run on other threads, so the list is guarded by its own
                        // lock, which is also held when the list is handed to the state below.
                        synchronized (endedCommands) {
                            endedCommands.add(endedCmd);
                        }
                        countDownLatch.countDown();
                    }
                });
                List<InterProcessCmdFtResultsFtEndAction> wakeUpEvents = InterProcessCmdFtResultsFtEndAction.convertByInterProcessCmdFtResults(commandsToExec, afterEndAction);
                getCmdExecQueueProvider().addEventExt(wakeUpEvents);
                // Timeout in milliseconds from the player options, with 5000 passed as the
                // fallback.
                int timeoutConnectionWithServer = PlayerProcessOptions.getClientServerTimeoutConnection(getPlayerProcessOptions(), 1000 * 5);
                // Waits on the latch, bounded by the timeout; commands that have not ended by then
                // are absent from endedCommands. Example: with three commands and two done in
                // time, the reply lists two results.
                getThreadUtils().awaitFtCicleAndMaxWaitTime(countDownLatch, timeoutConnectionWithServer);
                PlayerProcessStateDescr playerProcessStateDescr = getVlcVideoPlayer().getPlayerProcessStateDescrCloned();
                // Held here because callbacks of slow commands may still add to endedCommands
                // after the wait.
                synchronized (endedCommands) {
                    playerProcessStateDescr.setCommandsFtResults(endedCommands);
                }
                jsonToServer = playerProcessStateDescr.convertToJsonObjectAsSafe(getAppLogger(), Provider.getAppWrapper().getJacksonMapper());
            } else {
                PlayerProcessStateDescr playerProcessStateDescr = getVlcVideoPlayer().getPlayerProcessStateDescrCloned();
                // With no commands, the reply is the same state with an empty result list.
                playerProcessStateDescr.setCommandsFtResults(new ArrayList<>());
                jsonToServer = playerProcessStateDescr.convertToJsonObjectAsSafe(getAppLogger(), Provider.getAppWrapper().getJacksonMapper());
            }
            // Encoded as UTF-8, so the byte count passed to serveStream matches the body length.
            byte[] data = jsonToServer.toString().getBytes(StandardCharsets.UTF_8.name());
            InputStream stream = new ByteArrayInputStream(data);
            result = server.serveStream(session, MIME_TYPE_AUDIO_MPEGURL, stream, data.length);
        } catch (Throwable ex) {
            // The logged and returned error includes the raw request body, which is still null if
            // reading failed.
            String error = getConvertUtils().convertThrowableToString(ex);
            error += "\n jsonByServerAsStr = " + jsonByServerAsStr;
            getAppLogger().logError(TAG, error, null);
            result = server.getForbiddenResponse(error);
            return result;
        } finally {
            // Runs on every path, including the early return from the catch block.
            getPlayersHolder().clearOutDatedCommandsInPlayers();
        }
        return result;
    }

    /**
     * The accessors return singletons through protected instance methods, so a subclass can supply
     * other instances.
     */
    protected PlayerProcessOptions getPlayerProcessOptions() {
        return Provider.getAppWrapper().getPlayerProcessOptions();
    }

    protected PlayersHolder getPlayersHolder() {
        return PlayersHolder.getInstance();
    }

    protected FilesUtilsAll getFilesUtilsAll() {
        return FilesUtilsAll.getInstance();
    }

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    /**
     * Echoes the client's body together with the server's current millis and formatted date;
     * errors give a forbidden response, as in serve.
     */
    protected NanoHTTPD.Response test1(ClientWebServer server, NanoHTTPD.IHTTPSession session) {
        NanoHTTPD.Response result = null;
        try {
            String jsonByClient = getFilesUtilsAll().convertPOSTInputStreamToString(getAppLogger(), session.getInputStream());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("client_request", jsonByClient);
            jsonObject.put("server_system.currentTimeMillis()", System.currentTimeMillis());
            jsonObject.put("server_new_Date()", getConvertUtils().convertDateToStr(new Date()));

            byte[] data = jsonObject.toString().getBytes(StandardCharsets.UTF_8.name());
            InputStream stream = new ByteArrayInputStream(data);
            result = server.serveStream(session, MIME_TYPE_AUDIO_MPEGURL, stream, data.length);
        } catch (Throwable ex) {
            String error = getConvertUtils().convertThrowableToString(ex);
            getAppLogger().logError(TAG, error, null);
            result = server.getForbiddenResponse(error);
        }
        return result;
    }

    /**
     * All logging in this class goes through the app wrapper's logger, including from the
     * completion callback in serve.
     */
    public static IAppLogger getAppLogger() {
        return Provider.getAppWrapper().getAppLogger();
    }

    protected CmdExecQueueProvider getCmdExecQueueProvider() {
        return CmdExecQueueProvider.getInstance();
    }

    protected ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected CmdsExchangeQueueProvider getCmdsExchangeQueueProvider() {
        return CmdsExchangeQueueProvider.getInstance();
    }

    protected VlcVideoPlayer getVlcVideoPlayer() {
        return VlcVideoPlayer.getInstance();
    }
}
