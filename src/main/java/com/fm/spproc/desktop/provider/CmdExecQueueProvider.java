/*
 * Runs inter-process commands one at a time on a background worker thread, in the order they were
 * queued. Callers off the visual thread hand lists of commands to addEvent or addEventExt, which
 * append them under a lock to a shared list and wake the worker. The worker loop drains that list
 * through doWork and poll and dispatches each command by type to the VLC player, the main stage,
 * its root pane or the sound cache provider. Each command is then marked DONE or NOT_DONE with an
 * ANSWER_GOT timestamp, and its after-end action runs in a background thread. One instance is kept
 * in a static holder: getInstance creates it on demand, and reset stops and discards it.
 */
package com.fm.spproc.desktop.provider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.FadeInCmdParam;
import com.fm.core.FadeInOpacityCmdParam;
import com.fm.core.FadeOutCmdParam;
import com.fm.core.FadeOutOpacityCmdParam;
import com.fm.core.InterProcessCmdFtResults;
import com.fm.core.InterProcessCmdState;
import com.fm.core.InterProcessCmdStateFtTime;
import com.fm.core.PlayCmdParam;
import com.fm.core.PlayNextUrlCmdParam;
import com.fm.core.SeekMsCmdParam;
import com.fm.core.SetCoordsXYCmdParam;
import com.fm.core.SetIconifiedCmdParam;
import com.fm.core.SetSizesCmdParam;
import com.fm.core.SetSoundCacheProviderOptsCmdParam;
import com.fm.core.SetSoundMuteCmdParam;
import com.fm.core.SetSoundVolumeCmdParam;
import com.fm.core.SetVisibilityCmdParam;
import com.fm.core.UpdateNextTrackCmdParam;
import com.fm.core.UpdatePlayerInfoCmdParam;
import com.fm.core.UpdatePlayerPositionCmdParam;
import com.fm.core.enums.InterProcessCommandResult;
import com.fm.core.enums.InterProcessCommandType;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.RunnableAsSafeFtParam;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.exceptions.HandledStopThreadException;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.JsonUtils;
import com.fm.libcore4all.utils.asynctask.BaseSwingWorkerProvider;
import com.fm.providers.SoundCacheProvider;
import com.fm.spproc.core.InterProcessCmdFtResultsFtEndAction;
import com.fm.spproc.core.enums.VolumeChangeSource;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.core.utils.Win32Funcs;
import com.fm.spproc.desktop.components.MainStageRootPane;
import com.fm.spproc.desktop.components.VlcVideoPlayer;
import com.fm.spproc.desktop.components.stages.MainStage;
import com.fm.spproc.start.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

public abstract class CmdExecQueueProvider extends BaseSwingWorkerProvider {

    /**
     * Prefix for the worker thread's name, returned by getCurrThreadNameBeginPart.
     */
    public static final String KEY_ANALIZE_PROVIDER_THREAD_NAME = "CmdExecQueueProvider";

    private static final String TAG = CmdExecQueueProvider.class.getName();
    /**
     * Waiting time in milliseconds handed to sleepAfterDoWorkIfNeed after each drain of the queue.
     */
    private static final long TIME_WAITING_MILLIS = 3_000L;

    /**
     * The same counter is passed to sleepAfterDoWorkIfNeed on the worker side and to
     * waitUntilEnableToAddNewEvents on the producer side, so both base-class helpers read one
     * shared value.
     */
    private final AtomicLong timeAfterDoWorkBeforeSleepingMs = new AtomicLong(0);

    /**
     * Queue of pending commands, read and written in this class only while holding the Model
     * holder's lock, not the list's.
     */
    private Model<List<InterProcessCmdFtResultsFtEndAction>> eventQueue = new Model<>(new ArrayList<>());

    /**
     * The holder itself is the lock for getInstance and reset; only its content is replaced, so
     * both methods always synchronize on the same monitor.
     */
    private static volatile Model<CmdExecQueueProvider> cmdExecQueueProviderModel = new Model<>(null);

    /**
     * Creates the provider on first use as an anonymous subclass that takes its logger from
     * Provider, and returns that same instance until reset empties the holder.
     */
    public static CmdExecQueueProvider getInstance() {
        CmdExecQueueProvider result = null;
        synchronized (cmdExecQueueProviderModel) {
            result = cmdExecQueueProviderModel.getObject();
            if (result == null) {
                result = new CmdExecQueueProvider() {
                    @Override
                    public IAppLogger getAppLogger() {
                        return Provider.getAppLogger();
                    }
                };
                cmdExecQueueProviderModel.setObject(result);
            }
        }
        return result;
    }

    /**
     * Stops the current worker, if there is one, and empties the holder so the next getInstance
     * builds a fresh provider; returns the stopped instance, or null when none existed. Must not
     * run on the visual thread.
     */
    public static CmdExecQueueProvider reset() throws Throwable {
        ThreadType.checkNoVisualThread();
        CmdExecQueueProvider result = null;
        synchronized (cmdExecQueueProviderModel) {
            result = cmdExecQueueProviderModel.getObject();
            if (result != null) {
                result.stopThread();
            }
            cmdExecQueueProviderModel.setObject(null);
        }
        return result;
    }

    private CmdExecQueueProvider() {
    }

    @Override
    public String getCurrThreadNameBeginPart() {
        return KEY_ANALIZE_PROVIDER_THREAD_NAME;
    }

    @Override
    protected void swingWorkerProc() {
        boolean exit = false;
        // The start latch is counted down before the loop, so a thread waiting for the worker to
        // start is released.
        allThreadsThrustStarted.getObject().countDown();
        while (!exit) {
            try {
                // check whether the worker has to stop
                exit = needToCancelSwingWorker(swingWorker);
                if (!exit) {

                    throwHandledStopThreadExceptionIfNecessary();
                    doWork();

                    // After a drain the base helper decides whether to pause, using the queue, the
                    // worker monitor, the shared counter and the 3000 ms limit.
                    sleepAfterDoWorkIfNeed(eventQueue, swingWorkerMonitor, timeAfterDoWorkBeforeSleepingMs, TIME_WAITING_MILLIS);
                }
            } catch (HandledStopThreadException ex1) {
                // A stop request releases whoever waits on the interrupted latch, then parks the
                // worker on its monitor for up to 300000 ms; exit stays false, so the loop resumes
                // afterwards unless cancellation is seen.
                waiterUntilInterrupted.getObject().countDown();
                getAppLogger().info(TAG, "swingWorkerProc: HandledStopThreadException ex1");
                sleepMonitorForHandledStopThreadExceptionAsSafe(swingWorkerMonitor, 300_000L);
            } catch (Throwable ex) {
                // Any other error goes to the base helper, which handles it with a 5000 ms pause,
                // so a failing cycle does not end the worker loop.
                processErrorAndsleepAfterThrowInMainProcedures(ex, 5_000L);
            }
        }
    }

    @Override
    protected void doWork() throws Throwable {
        // Drains the queue: it polls, runs the command, and repeats until poll returns null or
        // cancellation is requested. For example, with three queued commands, four polls happen
        // and the fourth, returning null, ends the loop. Stop checks sit between the steps so a
        // stop request can end a long drain early.
        throwHandledStopThreadExceptionIfNecessary();
        boolean exit = false;
        InterProcessCmdFtResultsFtEndAction event = null;

        do {
            event = poll();
            throwHandledStopThreadExceptionIfNecessary();

            processNextEventWithNullCheck(event);
            throwHandledStopThreadExceptionIfNecessary();
            if (event == null //
                    || needToCancelSwingWorker(swingWorker) //
            ) {
                exit = true;
            }
        } while (!exit);
    }

    /**
     * A null event, which poll returns for an empty queue, is skipped.
     */
    protected void processNextEventWithNullCheck(InterProcessCmdFtResultsFtEndAction event) throws Throwable {
        if (event != null) {
            executeOneCommandAsSafe(event);
        }
    }

    /**
     * Dispatches on the command type. Each branch reads its typed parameter through getCmdParams,
     * whose result is assigned to the parameter class that type expects. A type with no branch,
     * such as GET_CURRENT_STATE, does nothing here and still counts as DONE in
     * executeOneCommandAsSafe.
     */
    protected void executeOneCommand(InterProcessCmdFtResults command) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (command != null) {
            addCmdFtParamsDescr(command);

            if (command.getCommandType() == InterProcessCommandType.LETS_DIE) {
                getAppLogger().info(TAG, "The application will be closed");
                // LETS_DIE hands control to Main.exitByApplication to end the process.
                Main.exitByApplication();
            } else if (command.getCommandType() == InterProcessCommandType.PREPARE_NEXT_TRACK_FT_PAUSE) {
                PlayNextUrlCmdParam param = command.getCmdParams();
                getVLVideoPlayer()
                        .prepareNextTrackFtPause(param.getPrepareParams()
                                , param.getVolumeFrom0To1()
                                , param.isStreamingMode()
                                , param.getStreamOptions()
                        );
            } else if (command.getCommandType() == InterProcessCommandType.PLAY) {
                PlayCmdParam param = command.getCmdParams();
                getVLVideoPlayer().playPlayer(param);
            } else if (command.getCommandType() == InterProcessCommandType.PAUSE) {
                getVLVideoPlayer().pausePlayer();
            } else if (command.getCommandType() == InterProcessCommandType.STOP) {
                getVLVideoPlayer().stopPlayer();
            } else if (command.getCommandType() == InterProcessCommandType.SET_SOUND_VOLUME) {
                SetSoundVolumeCmdParam param = command.getCmdParams();
                getVLVideoPlayer().setVolumeFrom0to1(param.getSoundVolumeFrom0to1(),
                        VolumeChangeSource.CmdExecQueueProvider_SET_SOUND_VOLUME);
            } else if (command.getCommandType() == InterProcessCommandType.SEEK_MS) {
                SeekMsCmdParam param = command.getCmdParams();
                getVLVideoPlayer().seek(param.getPositionMs());
            } else if (command.getCommandType() == InterProcessCommandType.SET_MUTE) {
                SetSoundMuteCmdParam param = command.getCmdParams();
                getVLVideoPlayer().setMute(param.isMute());
            } else if (command.getCommandType() == InterProcessCommandType.FADE_IN) {
                FadeInCmdParam param = command.getCmdParams();
                getVLVideoPlayer().fadeInProc(param, VolumeChangeSource.CmdExecQueueProvider_fadeIn);
            } else if (command.getCommandType() == InterProcessCommandType.FADE_OUT) {
                FadeOutCmdParam param = command.getCmdParams();
                getVLVideoPlayer().fadeOutProc(param, VolumeChangeSource.CmdExecQueueProvider_fadeOut);
            } else if (command.getCommandType() == InterProcessCommandType.SET_SOUND_CACHE_PROVIDER_OPTS) {
                SetSoundCacheProviderOptsCmdParam param = command.getCmdParams();
                // The two sound-option commands differ only in the boolean passed here: true for
                // SET_SOUND_CACHE_PROVIDER_OPTS, false for the WO_SOUND_UPDATING variant.
                getSoundCacheProvider().applyNewSoundOptionsBySpVlcPlayers(param.getSoundOptions(), true);
            } else if (command.getCommandType() == InterProcessCommandType.SET_SOUND_CACHE_PROVIDER_OPTS_WO_SOUND_UPDATING) {
                SetSoundCacheProviderOptsCmdParam param = command.getCmdParams();
                getSoundCacheProvider().applyNewSoundOptionsBySpVlcPlayers(param.getSoundOptions(), false);
            } else if (command.getCommandType() == InterProcessCommandType.CANCEL_FADE_ANIMATORS) {
                getVLVideoPlayer().cancelFadeAnimators();
            } else if (command.getCommandType() == InterProcessCommandType.GET_CURRENT_STATE) {
                // nothing, the answer is sent after the command is done
            } else if (command.getCommandType() == InterProcessCommandType.UPDATE_PLAYER_POSITION) {
                UpdatePlayerPositionCmdParam param = command.getCmdParams();
                getMainStageRootPane().updatePlayerPosition(param);
            } else if (command.getCommandType() == InterProcessCommandType.UPDATE_PLAYER_INFO) {
                UpdatePlayerInfoCmdParam param = command.getCmdParams();
                getMainStageRootPane().updatePlayerInfo(param);
            } else if (command.getCommandType() == InterProcessCommandType.UPDATE_NEXT_TRACK) {
                UpdateNextTrackCmdParam param = command.getCmdParams();
                getMainStageRootPane().updateNextTrack(param);
            } else if (command.getCommandType() == InterProcessCommandType.TO_FRONT) {
                getMainStage().toFrontByOtherProcessCmdInBackThread();

            } else if (command.getCommandType() == InterProcessCommandType.TO_BACK) {
                // JavaFX stage methods must run on the JavaFX application thread, so toBack,
                // setIconified, hide and show are handed over through
                // publishInMainThreadAsSafeWithWaiting. TO_FRONT, sizes and coordinates instead
                // call stage methods meant for background threads.
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> getMainStage().toBack());
            } else if (command.getCommandType() == InterProcessCommandType.SET_ICONIFIED) {
                SetIconifiedCmdParam param = command.getCmdParams();
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> getMainStage().setIconified(param.isIconified()));
                // Display updates are switched off while the window is iconified. On restore they
                // are switched back on and a repaint is queued so the pane shows current content.
                if (param.isIconified()) {
                    getMainStageRootPane().setEnableUpdateDisplay(false);
                } else {
                    getMainStageRootPane().setEnableUpdateDisplay(true);
                    getMainStageRootPane().addEventToRepaintAsSafe();
                }

            } else if (command.getCommandType() == InterProcessCommandType.SET_SIZES) {
                SetSizesCmdParam param = command.getCmdParams();
                getMainStage().updateSizesInBackThread(param);
            } else if (command.getCommandType() == InterProcessCommandType.SET_COORDS_XY) {
                SetCoordsXYCmdParam param = command.getCmdParams();
                getMainStage().updateCoordsInBackThread(param);
            } else if (command.getCommandType() == InterProcessCommandType.FADE_IN_OPACITY) {
                FadeInOpacityCmdParam param = command.getCmdParams();
                getMainStage().fadeInOpacityProc(param);
            } else if (command.getCommandType() == InterProcessCommandType.FADE_OUT_OPACITY) {
                FadeOutOpacityCmdParam param = command.getCmdParams();
                getMainStage().fadeOutOpacityProc(param);
            } else if (command.getCommandType() == InterProcessCommandType.SHOW_VIDEO_PLAYER_FT_HIDE_BG_IMAGE) {
                getMainStage().showVideoPlayerFtHideBgImage();
            } else if (command.getCommandType() == InterProcessCommandType.HIDE_VIDEO_PLAYER_FT_SHOW_BG_IMAGE) {
                getMainStage().hideVideoPlayerFtShowBgImage();
            } else if (command.getCommandType() == InterProcessCommandType.SET_VISIBILITY_FOR_MAIN_STAGE) {
                SetVisibilityCmdParam param = command.getCmdParams();
                // For hiding, display updates stop before the stage is hidden. For showing, they
                // are enabled, the stage is shown, and then a repaint is queued.
                if (!param.isVisible()) {
                    getMainStageRootPane().setEnableUpdateDisplay(false);
                    getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> getMainStage().hide());

                } else {
                    getMainStageRootPane().setEnableUpdateDisplay(true);
                    getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> getMainStage().show());
                    getMainStageRootPane().addEventToRepaintAsSafe();
                }
            }
        }

    }

    protected Win32Funcs getWin32Funcs() {
        return Win32Funcs.getInstance();
    }

    protected JavaFxUtilsIV getJavaFxUtilsIV() {
        return JavaFxUtilsIV.getInstance();
    }

    protected MainStageRootPane getMainStageRootPane() {
        return getMainStage().getMainStageRootPane();
    }
    /**
     * The stage is looked up through Main's visual app on every call rather than cached, so it
     * reflects whatever primary stage exists at that moment.
     */
    private MainStage getMainStage() {
        return Main.getMain().getVisualApp().getPrimaryStage();
    }

    protected SoundCacheProvider getSoundCacheProvider() {
        return SoundCacheProvider.getInstance();
    }


    protected JsonUtils getJsonUtils() {
        return JsonUtils.getInstance();
    }

    protected ObjectMapper getJacksonMapper() {
        return Provider.getAppWrapper().getJacksonMapper();
    }

    /**
     * Builds a text of the command type followed by its parameters as JSON, or "PARAM IS NULL".
     * Any failure, for example in serialization, is logged and swallowed so it never blocks the
     * command itself.
     */
    protected void addCmdFtParamsDescr(InterProcessCmdFtResults command) {
        try {
            if (command != null) {
                Object param = command.getCmdParams();
                String message = "InterProcessCommandType." + command.getCommandType() + ". params:\n";
                if (param != null) {
                    message += getJsonUtils().convertToJsonObject(getJacksonMapper(), param);

                } else {
                    message += "PARAM IS NULL";
                }
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    protected VlcVideoPlayer getVLVideoPlayer() {
        return VlcVideoPlayer.getInstance();
    }

    /**
     * Runs one queued command and records the outcome on it: DONE when it returns normally,
     * NOT_DONE plus the exception text for any Throwable. The finally block stamps ANSWER_GOT with
     * the current time on both paths, stores the command back in the wrapper and runs the
     * after-end action with that command in a background thread, so the follow-up also runs after
     * a failure.
     */
    protected void executeOneCommandAsSafe(InterProcessCmdFtResultsFtEndAction cmdWrapper) throws Throwable {
        ThreadType.checkNoVisualThread();
        InterProcessCmdFtResults command = cmdWrapper.getOneCmd();
        try {
            executeOneCommand(command);
            command.setCmdResult(InterProcessCommandResult.DONE);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
            command.setCmdResult(InterProcessCommandResult.NOT_DONE);
            command.setErrorWhenCmdResultIsNotDone(getConvertUtils().convertThrowableToString(ex));
        } finally {
            InterProcessCmdStateFtTime cmdStateFtTime = new InterProcessCmdStateFtTime(InterProcessCmdState.ANSWER_GOT,
                    System.currentTimeMillis());
            command.setCmdStateFtTime(cmdStateFtTime);
            cmdWrapper.setOneCmd(command);
            RunnableAsSafeFtParam.execAnyActionInBackThread(cmdWrapper.getAfterEndAction(), command);
        }
    }

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    /**
     * Producer entry point: it waits until the base class lets new events in, appends all given
     * events in their order under the queue lock, then wakes the worker. Any error, including a
     * call from the visual thread, is logged and swallowed, and in that case nothing is queued.
     */
    public void addEventExt(List<InterProcessCmdFtResultsFtEndAction> wakeUpEvents) {
        try {
            ThreadType.checkNoVisualThread();

            waitUntilEnableToAddNewEvents(timeAfterDoWorkBeforeSleepingMs);

            synchronized (eventQueue) {
                eventQueue.getObject().addAll(wakeUpEvents);
            }
            wakeUpSwingWorkerMonitor();
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Wraps plain commands by passing null as the after-end action to
     * convertByInterProcessCmdFtResults, then queues them through addEventExt.
     */
    public void addEvent(List<InterProcessCmdFtResults> commands) {
        try {
            List<InterProcessCmdFtResultsFtEndAction> wakeUpEvents
                    = InterProcessCmdFtResultsFtEndAction.convertByInterProcessCmdFtResults(commands, null);
            addEventExt(wakeUpEvents);
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Removes and returns the oldest event under the queue lock, or null when the list is empty or
     * null. The sizes before and after removal are compared, and throwIfSizesIsEquals is called if
     * the removal did not shrink the list; for example, 3 before and 2 after passes.
     */
    protected InterProcessCmdFtResultsFtEndAction poll() throws Throwable {
        InterProcessCmdFtResultsFtEndAction event = null;
        // only one thread may access the queue at a time
        synchronized (eventQueue) {
            List<InterProcessCmdFtResultsFtEndAction> events = eventQueue.getObject();
            if (!CollectionUtilsFm.isEmpty(events)) {
                int size1 = events.size();
                // take the first event
                event = events.get(0);
                //remove it
                events.remove(0);
                int size2 = events.size();
                AnyValueCheckers.throwIfSizesIsEquals(size1, size2);
            }

        }
        return event;
    }
}
