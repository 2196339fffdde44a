/*
 * Wraps one VLC embedded media player from vlcj for a player process. It loads a track paused and
 * silent, starts playback after a delay, and ramps the volume with VlcAudioFader instances. It
 * also re-applies mute for a few seconds and reports state snapshots to the command exchange
 * queue. Shared state sits in playerFtParam (the player, the current params and the position), in
 * the atomic flags and in the Model holders. prepareNextTrackFtPause has to run before position,
 * seek and the tick thread give useful results, because it sets readyToPlay and enables the tick
 * model. When the track completes or fails, control comes back through
 * setNullForInnerParamsOfPlayer, which clears the video view after a delay.
 */
package com.fm.spproc.desktop.components;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.FadeInCmdParam;
import com.fm.core.FadeOutCmdParam;
import com.fm.core.InterProcessCmdFtResultsFactory;
import com.fm.core.PlayCmdParam;
import com.fm.core.PlayerProcessStateDescr;
import com.fm.core.PrepareParams;
import com.fm.core.SoundOptions;
import com.fm.core.enums.LibVlcState;
import com.fm.core.enums.SoundVolTrackType;
import com.fm.core.interfaces.AudioFaderListener;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.enums.ThreadTypeEnum;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.RunnableWithParam;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.JavaSystemProps;
import com.fm.libcore4all.utils.OSValidator;
import com.fm.libcore4all.utils.ProcessesUtil;
import com.fm.libcore4all.utils.SerializationUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;
import com.fm.providers.BaseAudioFader;
import com.fm.providers.SoundCacheProvider;
import com.fm.providers.tasks.PlayerTickThread;
import com.fm.spproc.core.enums.VolumeChangeSource;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.components.stages.MainStage;
import com.fm.spproc.desktop.provider.CmdExecQueueProvider;
import com.fm.spproc.desktop.provider.CmdsExchangeQueueProvider;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.RxHandler;
import com.fm.spproc.start.Main;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import uk.co.caprica.vlcj.media.InfoApi;
import uk.co.caprica.vlcj.player.base.MediaApi;
import uk.co.caprica.vlcj.player.base.State;
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;

/**
 * getInstance shares one instance through a static model, but the constructor is public, so other
 * instances can also be created directly.
 */
public class VlcVideoPlayer {
    private static final String TAG = VlcVideoPlayer.class.getSimpleName();
    /**
     * Lowercased text; getDurationMsec lowercases each error string and skips logging those that
     * contain it.
     */
    private static final String ERR_TO_EXCLUDE = "java.lang.IllegalStateException: No media".toLowerCase();
    private static final String STREAM_IP = "127.0.0.1";
    private static final int MAX_TIMES_TO_WAIT = 8;

    private static final int VALUE_VOLUME_3 = 3;
    /**
     * Delay before the video view is cleared after completion or an error. A
     * prepareNextTrackFtPause call inside this window removes the pending clear.
     */
    private static final long SET_NULL_FOR_INNER_PARAMS_OF_PLAYER_DELAY_MS = 2000;
    /**
     * Divisor in getPlayerVolume that maps the player's 0..100 volume to 0..1. For example, 75
     * becomes 0.75.
     */
    private static final float REAL_MAX_SOUND_VOLUME_FOR_VLC = 100.0f;
    /**
     * Sent as the ":network-caching" option, in milliseconds, when a non-streaming track has
     * needToPlayOnline set.
     */
    private static final int NETWORK_CACHING_MS = 5000;
    /**
     * Holds the player, the current PrepareParams and the stored position. release replaces it
     * with whatever releaseVlcAudioPlayerFtParamAsSafe returns.
     */
    private volatile VlcAudioPlayerFtParam playerFtParam = null;

    private RunnableAsSafe runnableForSetNullForInnerParamsOfPlayer = null;
    /**
     * Fallback duration that getDurationMsec returns while VLC reports no positive duration.
     */
    private final AtomicLong alDurationMs = new AtomicLong(0);
    /**
     * False while a track is being prepared. While it is false, getPositionMsec returns -1.
     */
    private final AtomicBoolean readyToPlay = new AtomicBoolean(false);
    private volatile VlcAudioFader fadeInAnimator;
    private volatile VlcAudioFader fadeOutAnimator;
    /**
     * A single thread, so scheduled mute tasks never run at the same time.
     */
    private final ScheduledExecutorService muteExecutor = Executors.newSingleThreadScheduledExecutor();
    private volatile Future<?> muteScheduledTask = null;
    /**
     * Starts at -1, so the first setMute task gets id 0. The id appears only in debug output.
     */
    private volatile AtomicLong countMutedTasks = new AtomicLong(-1);
    private volatile RxHandler rxHandler = new RxHandler();
    /**
     * Gate for the tick thread. The end of prepareNextTrackFtPause sets it true, and
     * playerTickProc sets it false when VLC reports Stopped or Ended.
     */
    private volatile Model<Boolean> enableToWorkPlayerTickModel = new Model<>(false);
    private volatile PlayerTickThread playerTickThread;
    private volatile Model<PlayerProcessStateDescr> playerProcessStateDescrModel = new Model<>(createPlayerProcessStateDescr());
    /**
     * Also serves as the lock in getInstance.
     */
    private static final Model<VlcVideoPlayer> vlcFadelessAudioPlayerModel = new Model<>(null);

    /**
     * Creates the instance lazily under the model's lock, so concurrent first calls all get the
     * same object. Later calls store the same instance again.
     */
    public static VlcVideoPlayer getInstance() {
        VlcVideoPlayer vlcAudio = null;
        synchronized (vlcFadelessAudioPlayerModel) {
            vlcAudio = vlcFadelessAudioPlayerModel.getObject();
            if (vlcAudio == null) {
                vlcAudio = new VlcVideoPlayer();
            }
            vlcFadelessAudioPlayerModel.setObject(vlcAudio);
        }
        return vlcAudio;
    }

    /**
     * If creating the player fails, the error is logged and the process exits, because every other
     * method reads playerFtParam.
     */
    public VlcVideoPlayer() {
        try {
            this.playerFtParam = createVlcAudioPlayerFtParam(null, null);
            runnableForSetNullForInnerParamsOfPlayer = createRunnableForSetNullForInnerParamsOfPlayer();
        } catch (Throwable ex) {
            final String message = "\n\n Can not to create vlc player. Something very wrong in OS or program...\n This player process will be destroyed right now! \n\n";
            getAppLogger().logError(TAG, message, ex);
            Main.exitByApplication();
        }
    }

    /**
     * Exceptions from a tick are logged here, so they never propagate into the tick thread's loop.
     */
    protected void playerTickProcAsSafe() {
        try {
            playerTickProc();
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    public void prepareNextTrackFtPause(PrepareParams prepareParams, final float volumeFrom0to1,
                                        final boolean streamingMode,
                                        final String streamOptions
    ) throws Throwable {
        ThreadType.checkNoVisualThread();
        // Removes a pending view clear left by the previous track. Otherwise it would hide the new
        // track's video about 2000 ms later.
        rxHandler.removeCallbacks(runnableForSetNullForInnerParamsOfPlayer);
        readyToPlay.set(false);
        // Validates before any state changes, so a volume outside 0..1 leaves the previous track
        // untouched.
        AnyValueCheckers.throwIfValueNotIn0to1(volumeFrom0to1);
        final PrepareParams prepareParamsOld =  playerFtParam.getParams();
        // Silences the previous track (if any) before its params are replaced.
        fixVolumeFromPrevTrack(prepareParamsOld);
        alDurationMs.set(0);
        playerFtParam.setLastSegment(null);
        playerFtParam.setParams(prepareParams);
        updatePlayerProcessStateDescrModelUsingNewParams(prepareParams);
        // In streaming mode the caller's option string goes to VLC as is. Otherwise online tracks
        // get ":network-caching=5000" and local ones get no options.
        if(streamingMode){
            getPlayer().prepare(prepareParams.url, streamOptions);
        } else{
            boolean needToPlayOnline = playerFtParam.getParams().needToPlayOnline;
            if(needToPlayOnline){
                String[] options = new String[]{":network-caching=" + NETWORK_CACHING_MS};
                getPlayer().prepare(playerFtParam.getParams().url, options);
            } else{
                getPlayer().prepare(prepareParams.url);
            }
        }
        // Asks VLC to parse the media, which is where the duration that info() later reports comes
        // from.
        getPlayer().parsing().parse();
        Main.getMain().getVisualApp().getPrimaryStage().getMainStageRootPane().updateLastFrameTimestamp();
        Main.getMain().getVisualApp().getPrimaryStage().getMainStageRootPane().updateLastSleepTimestampNs();
        // The target volume is computed now but applied only after start, pause and seek, so those
        // steps run at volume 0.
        final int vlcVolumeFrom0to100 = VlcAudioFader.convertVolume0to1ToVlcVolume0to100(volumeFrom0to1);
        setVolumeFrom0to100(0, VolumeChangeSource.VlcVideoPlayer_prepareNextTrackFtPause_1);
        // Fallback duration used by getDurationMsec whenever VLC reports no positive duration of
        // its own. It is set before the seek, which needs a duration.
        alDurationMs.set(prepareParams.getSegmentsDuration());
        startAndPause();
        // Seeks only for a positive position; seek turns it into a fraction of getDurationMsec.
        if(prepareParams.positionMsec > 0){
            seek(prepareParams.positionMsec);
        }
        setVolumeFrom0to100(vlcVolumeFrom0to100, VolumeChangeSource.VlcVideoPlayer_prepareNextTrackFtPause_2);
        // From here on, getPositionMsec reports real positions, and the tick thread starts polling
        // state.
        readyToPlay.set(true);
        enableToWorkPlayerTickModel.setObject(true);
    }

    /**
     * Does nothing for the first track, when there are no old params. Otherwise it toggles play
     * and pause, then drives the volume to 0 for at most 350 ms.
     */
    protected void fixVolumeFromPrevTrack(PrepareParams prepareParamsOld) throws Throwable {
        if (prepareParamsOld != null) {
            playerFtParam.getPlayer().controls().play();
            playerFtParam.getPlayer().controls().pause();
            trySetNewVolumeInCycle(0, 350, VolumeChangeSource.VlcVideoPlayer_startAndPause_5);
        }
    }

    /**
     * Sets the volume and compares it with the adapter's reading, repeating every 80 ms until they
     * match or the limit passes. A timeout just returns. With 350 ms there are attempts near 0,
     * 80, 160, 240, 320 and 400 ms, so six at most.
     */
    protected void trySetNewVolumeInCycle(final int vlcVolumeFrom0to100,
                                          final long maxTimeToExecMs,
                                          final VolumeChangeSource volumeChangeSource
    ) throws Throwable {
        ThreadType.checkNoVisualThread();
        long waitIntervalMs = 80;
        final long startMs = System.currentTimeMillis();
        boolean exit = false;
        while (!exit) {
            setVolumeFrom0to100(vlcVolumeFrom0to100, volumeChangeSource);
            if(vlcVolumeFrom0to100 == this.playerFtParam.getVolumeByAdapter()){
                exit = true;
            }
            long diffMs = System.currentTimeMillis() - startMs;
            if (diffMs >= maxTimeToExecMs) {
                exit = true;
            }
            if (!exit) {
                getThreadUtils().safeSleep(waitIntervalMs);
            }
        }
    }

    /**
     * The single retry after 50 ms happens only on BACKGROUND threads, so other thread types never
     * sleep here. The retry's result is ignored.
     */
    protected void setVolumeFrom0to100(final int vlcVolumeFrom0to100, final VolumeChangeSource volumeChangeSource) {
        boolean success = setVolumeForMediaPlayerAsSafe(this.playerFtParam.getPlayer(), vlcVolumeFrom0to100, volumeChangeSource);
        if(!success){
            ThreadTypeEnum currThreadType = ThreadType.getCurrentThreadType();
            if(currThreadType == ThreadTypeEnum.BACKGROUND){
                // one retry after a short pause
                getThreadUtils().safeSleep(50);
                setVolumeForMediaPlayerAsSafe(this.playerFtParam.getPlayer(), vlcVolumeFrom0to100, volumeChangeSource);
            }
        }
    }

    /**
     * Returns false for a null player or when setVolume throws. The value first passes through
     * correctVlcSoundVolume, and the result is vlcj's success flag.
     */
    public static boolean setVolumeForMediaPlayerAsSafe(EmbeddedMediaPlayer mediaPlayer,
                                                     final int vlcVolumeFrom0to100,
                                                     final VolumeChangeSource volumeChangeSource
    ) {
        boolean success = false;
        try {
            if (mediaPlayer != null) {
                int vlcVolumeFrom0to100Actual = VlcAudioFader.correctVlcSoundVolume(vlcVolumeFrom0to100);
                success = mediaPlayer.audio().setVolume(vlcVolumeFrom0to100Actual);
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
        return success;
    }

    /**
     * One shared instance, so playPlayer can remove an earlier pending play by identity.
     */
    private Runnable playDelayed = new Runnable() {
        @Override
        public void run() {
            try {
                play();
            } catch (Throwable ex) {
                getAppLogger().logError(TAG, "", ex);
            }
        }
    };

    public void playPlayer(final PlayCmdParam param) throws Throwable {
        ThreadType.checkNoVisualThread();
        // Removing before posting means only the most recent play command's delay counts.
        rxHandler.removeCallbacks(playDelayed);
        rxHandler.postDelayed(playDelayed, param.getDelayBeforePlayMs());
    }

    public void pausePlayer() throws Throwable {
        ThreadType.checkNoVisualThread();
        // Uses setPause(true) rather than controls().pause(), which in vlcj toggles, so a repeated
        // pause command keeps the player paused.
        playerFtParam.getPlayer().controls().setPause(true);
        addPlayPauseInfoToDebug("PAUSE()");
    }

    public void stopPlayer() throws Throwable {
        ThreadType.checkNoVisualThread();
        playerFtParam.getPlayer().controls().stop();
    }

    /**
     * Turns an absolute start time into a delay clamped at 0. A start 1500 ms from now gives 1500;
     * a time already past gives 0.
     */
    public static long determineFadeInFadeOutDelay(long absoluteSystemTimeToStartMs) {
        final long currTimeMs = System.currentTimeMillis();
        long delay = absoluteSystemTimeToStartMs - currTimeMs;
        if (delay < 0) {
            delay = 0;
        }
        return delay;
    }

    public void fadeOutProc(FadeOutCmdParam param, VolumeChangeSource volumeChangeSource) {
        // Cancels running faders first, so a new fade never competes with an old one for the
        // volume.
        cancelFadeAnimators();
        final long delay = determineFadeInFadeOutDelay(param.getSystemTimeToFadeStartMs());
        float endVolumeFrom0to1inPercents = param.getEndVolumeFrom0to1inPercents();
        fadeOut(delay, param.getFadeInOutDuration(), endVolumeFrom0to1inPercents, volumeChangeSource);
    }

    public void fadeInProc(final FadeInCmdParam param, VolumeChangeSource volumeChangeSource) {
        cancelFadeAnimators();
        final long delay = determineFadeInFadeOutDelay(param.getSystemTimeToFadeStartMs());
        fadeIn(delay, param.getFadeInOutDuration(), param.getStartVolumeFrom0to1inPercents(), volumeChangeSource);
    }

        /**
         * With zero delay and zero duration, the volume jumps straight to the full maximum, and
         * the minimum fraction is ignored. Otherwise a fader ramps it.
         */
        private void fadeIn(final long delay, final long duration, final float minSoundVolumeOf0to1inPercents,
                            VolumeChangeSource volumeChangeSource
        ){
        if (delay == 0 && duration == 0) {
            setPlayerVolumeAsSafe(getActualMaxVolumeFrom0to1(playerFtParam.getParams()), volumeChangeSource);
        } else {
            fadeInAnimator = createFadeInAnimator(delay, duration, minSoundVolumeOf0to1inPercents);
            fadeInAnimator.start();
        }
    }

    /**
     * The from and to values are read from current params whenever the fader asks for them, so
     * changed sound options take effect mid-fade. For example, a minimum of 0.2 with a maximum of
     * 0.8 ramps from 0.16 to 0.8.
     */
    protected VlcAudioFader createFadeInAnimator(final long delay, final long duration,
                                                 final float minSoundVolumeOf0to1inPercents
    ){
        VlcAudioFader fadeInAnimatorResult = new VlcAudioFader(playerFtParam.getPlayer(), delay, duration, null, true) {
            @Override
            protected float getFromValueOf0to1() {
                return minSoundVolumeOf0to1inPercents * getActualMaxVolumeFrom0to1(playerFtParam.getParams());
            }

            @Override
            protected float getToValueOf0to1() {
                return getActualMaxVolumeFrom0to1(playerFtParam.getParams());
            }
        };
        return fadeInAnimatorResult;
    }

    /**
     * Runs from playDelayed on rxHandler, and does no thread check of its own.
     */
    public void play() {
        playerFtParam.getPlayer().controls().play();
        addPlayPauseInfoToDebug("PLAY()");
    }

    private void addPlayPauseInfoToDebug(String cmdName) {
    }

    /**
     * Converts milliseconds into VLC's 0..1 position. For example, 30000 of 120000 gives 0.25.
     * Zero or negative input, or an unknown duration, seeks to 0. Errors are logged, not thrown.
     */
    public void seek(final long msec) {
        try {
            float newPosition = 0;
            if ((msec > 0) && (getDurationMsec() > 0)) {
                newPosition = (float) msec / getDurationMsec();
            }
            playerFtParam.getPlayer().controls().setPosition(newPosition);
        } catch (Throwable e) {
            getAppLogger().logError(TAG, "seek(): ", e);
        }
    }

    /**
     * Returns null when the player is null. Otherwise it fetches the MediaApi while synchronized
     * on the player object.
     */
    private MediaApi getPlayer(){
        return getPlayerByAudioComponent(playerFtParam.getPlayer());
    }

    private MediaApi getPlayerByAudioComponent(EmbeddedMediaPlayer embeddedMediaPlayerComponent) {
        MediaApi result = null;
        if (embeddedMediaPlayerComponent != null) {
            synchronized (embeddedMediaPlayerComponent) {
                result = embeddedMediaPlayerComponent.media();
            }
        }
        return result;
    }

    protected JavaFxUtilsIV getJavaFxUtilsIV() {
        return JavaFxUtilsIV.getInstance();
    }

    /**
     * True for BUFFERING, PLAYING, PAUSED, STOPPED and ENDED. Any other state, such as OPENING or
     * ERROR, gives false.
     */
    protected boolean isEnableToVolumeChanging(State vlcPlayerState) {
        boolean enable = false;
        if ((vlcPlayerState == State.BUFFERING) || (vlcPlayerState == State.PLAYING) || (vlcPlayerState == State.PAUSED)
                || (vlcPlayerState == State.STOPPED) || (vlcPlayerState == State.ENDED)
        ) {
            enable = true;
        }
        return enable;
    }

    /**
     * Cancels only faders that have started. The references stay set, which
     * applyNewSoundOptionsToAllActivePlayers relies on when it checks fadeInAnimator.
     */
    public void cancelFadeAnimators() {
        if (fadeInAnimator != null && fadeInAnimator.isStarted()) {
            fadeInAnimator.cancel();
        }

        if (fadeOutAnimator != null && fadeOutAnimator.isStarted()) {
            fadeOutAnimator.cancel();
        }
    }

    /**
     * The returned listener stops the player once a fade-out finishes.
     */
    protected AudioFaderListener createFadeOutListener(boolean doPrepare) {
        AudioFaderListener fadeOutListener = new AudioFaderListener() {
            @Override
            public void onFinished(BaseAudioFader audioFader) {
                VlcVideoPlayer.this.stopAllPlayersAsSafe();
            }
        };
        return fadeOutListener;
    }

    /**
     * There is only one player, so this stops just playerFtParam's player.
     */
    private void stopAllPlayersAsSafe() {
        stopAnyPlayerAsSafe(playerFtParam.getPlayer());
    }

    /**
     * Skips a null player and logs any error from stop, so a failed stop never escapes a fader
     * callback.
     */
    protected void stopAnyPlayerAsSafe(EmbeddedMediaPlayer audioMediaPlayerComponent) {
        try {
            if (audioMediaPlayerComponent != null) {
                audioMediaPlayerComponent.controls().stop();
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    private ObjectMapper getJacksonMapper() {
        return Provider.getAppWrapper().getJacksonMapper();
    }

    /**
     * With zero delay and zero duration, it sets the end volume directly and calls the listener
     * with a null fader, so the player stops synchronously. For example, an end fraction of 0 with
     * a maximum of 0.8 sets 0 and then stops.
     */
    private void internalFadeOut(final long delay, final long duration, final float endVolumeFrom0to1inPercents,
                                 final boolean doPrepare,
                                 VolumeChangeSource volumeChangeSource
    ) {
        final AudioFaderListener fadeOutListener = createFadeOutListener(doPrepare);
        if (delay == 0 && duration == 0) {
            final float volumeFrom0to1 = endVolumeFrom0to1inPercents * getActualMaxVolumeFrom0to1(playerFtParam.getParams());
            setPlayerVolumeAsSafe(volumeFrom0to1, volumeChangeSource);
            fadeOutListener.onFinished(null);
        } else {
            fadeOutAnimator = createFadeOutAnimator(delay, duration, endVolumeFrom0to1inPercents, fadeOutListener);
            fadeOutAnimator.start();
        }
    }

    /**
     * Fades from the current maximum down to that maximum times the end fraction. For example, a
     * maximum of 0.8 and 0.25 fade from 0.8 to 0.2. Both values are re-read when the fader asks
     * for them.
     */
    protected VlcAudioFader createFadeOutAnimator(final long delay, final long duration,
                                                  final float endVolumeFrom0to1inPercents,
                                                  final AudioFaderListener fadeOutListener
    ){
        VlcAudioFader fadeOutAnimatorResult = new VlcAudioFader(playerFtParam.getPlayer(), delay, duration, fadeOutListener, false) {
            @Override
            protected float getFromValueOf0to1() {
                return getActualMaxVolumeFrom0to1(playerFtParam.getParams());
            }

            @Override
            protected float getToValueOf0to1() {
                return endVolumeFrom0to1inPercents * getFromValueOf0to1();
            }
        };
        return fadeOutAnimatorResult;
    }

    protected static SoundCacheProvider getSoundCacheProvider() {
        return SoundCacheProvider.getInstance();
    }

    private String getHttpStreamOptions(String serverAddress, String serverPort) {
        StringBuilder sb = new StringBuilder(60);
        sb.append(":sout=#duplicate{dst=gather:std{access=http,mux=ts,");
        sb.append("dst=");
        sb.append(serverAddress);
        sb.append(':');
        sb.append(serverPort);
        sb.append("}}");
        return sb.toString();
    }

    private String getRtpStreamOptions(String serverAddress, String serverPort) {
        StringBuilder sb = new StringBuilder(60);
        sb.append(":sout=#rtp{dst=");
        sb.append(serverAddress);
        sb.append(",port=");
        sb.append(serverPort);
        sb.append(",mux=ts}");
        return sb.toString();
    }

    /**
     * Animators and the mute task are cancelled before the player is released so none of them
     * touches it afterwards.
     */
    public void release() {
        cancelFadeAnimators();
        // shutdownNow also interrupts a mute task that is currently running.
        muteExecutor.shutdownNow();
        playerFtParam = VlcAudioPlayerFtParam.releaseVlcAudioPlayerFtParamAsSafe(playerFtParam);
        getAppLogger().info(TAG, "release()");
    }

    public boolean isReadyToPlay() {
        return readyToPlay.get();
    }

    /**
     * Does nothing when no track has been prepared, since the fade volumes depend on params.
     */
    protected void fadeOut(final long delay, final long duration, final float endVolumeFrom0to1inPercents,
                           VolumeChangeSource volumeChangeSource
    ) {
        if (playerFtParam.getParams() != null) {
            internalFadeOut(delay, duration, endVolumeFrom0to1inPercents, false, volumeChangeSource);
        }
    }

    // returns -1 if the current position is not determined
    public long getPositionMsec() {
        long currPosition = -1;
        if (isReadyToPlay()) {
            try {
                final float pos = playerFtParam.getCurrentPosition();
                long durationMs = getDurationMsec();
                // A negative stored position is treated as the end of the track. Otherwise the
                // position is the fraction times the duration, rounded. For example, 0.5 of 200000
                // gives 100000.
                if (pos < 0) {
                    currPosition = durationMs;
                } else {
                    currPosition = Math.round(durationMs * pos);
                }
            } catch (Throwable e) {
                getAppLogger().logError(TAG, "getPositionMsec(): ", e);
                currPosition = -1;
            }
        }
        return currPosition;
    }

    /**
     * Prefers VLC's own duration when it is positive; otherwise it returns the fallback from
     * prepareNextTrackFtPause. For example, before parsing finishes VLC reports 0 and the
     * segments' duration is used.
     */
    public long getDurationMsec() {
        long result = alDurationMs.get();
        try {
            if (getPlayer() != null && getPlayer().info() != null) {
                long durationByVlcPlayerMs = getPlayer().info().duration();
                if (durationByVlcPlayerMs > 0) {
                    result = durationByVlcPlayerMs;
                }
            }
        } catch (Throwable e) {
            String errAsStr = ConvertUtils.getInstance().convertThrowableToString(e);
            if (errAsStr.isEmpty() || !errAsStr.toLowerCase().contains(ERR_TO_EXCLUDE)) {
                getAppLogger().logError(TAG, "getDurationMsec(): ", e);
            }
        }
        return result;
    }

    /**
     * Cancels the previous mute task and schedules a new one that applies the mute value every 200
     * ms, starting now. execTimeMs counts 200, 400, ... up to 3000, so the task runs 15 times and
     * then cancels itself.
     */
    public void setMute(final boolean valueNewMute) throws Throwable {
        ThreadType.checkNoVisualThread();
        final boolean useDebugOutput = false;
        // A Model wrapper gives the anonymous task an effectively final holder for this call's id.
        final Model<Long> countMutedTasksLoc = new Model(countMutedTasks.get());
        cancelMuteScheduledTask(muteScheduledTask, countMutedTasksLoc.getObject(), useDebugOutput);
        countMutedTasksLoc.setObject(countMutedTasksLoc.getObject() + 1);
        countMutedTasks.set(countMutedTasksLoc.getObject());
        // the mute value is re-applied every periodMs until timeToExecMs has passed
        final long timeToExecMs = 3000;
        final long periodMs = 200;
        final Runnable taskToMute = new Runnable() {
            long execTimeMs = 0;
            public void run() {
                execTimeMs += periodMs;
                playerFtParam.getPlayer().audio().setMute(valueNewMute);
	            if(useDebugOutput){
                    System.out.println("currTask = " + countMutedTasksLoc.getObject()
                            + "; muteVal = " + valueNewMute
                            + "; execTimeMs = " + execTimeMs);
                }
                if(execTimeMs >= timeToExecMs){
                    cancelMuteScheduledTask(muteScheduledTask, countMutedTasksLoc.getObject(), useDebugOutput);
	                if(useDebugOutput){
                        System.out.println("theEnd of mute timer; task id = " + countMutedTasksLoc.getObject());
                    }
                }
            }
        };
        muteScheduledTask = muteExecutor.scheduleAtFixedRate(taskToMute, 0, periodMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Cancels with interruption only when the future exists and is not already cancelled. It
     * returns the argument unchanged.
     */
    protected Future<?> cancelMuteScheduledTask(Future<?> muteScheduledTaskLoc, long countMutedTasksLoc,
                                                final boolean useDebugOutput) {
        if(muteScheduledTaskLoc != null && !muteScheduledTaskLoc.isCancelled()){
            muteScheduledTaskLoc.cancel(true);
	        if(useDebugOutput){
                System.out.println(String.format("mute task with index = %s was canceled", countMutedTasksLoc));
            }
        }
        return muteScheduledTaskLoc;
    }

    public void setVolumeFrom0to1(float valueOf0to1, VolumeChangeSource volumeChangeSource) {
        setPlayerVolumeAsSafe(valueOf0to1, volumeChangeSource);
    }

    /**
     * Validates the 0..1 range and skips a released player or one without media. Any error is
     * logged rather than thrown.
     */
    private void setPlayerVolumeAsSafe(final float volumeFrom0to1, VolumeChangeSource volumeChangeSource) {
        try {
            AnyValueCheckers.throwIfValueNotIn0to1(volumeFrom0to1);
            final boolean released = VlcAudioFader.isAudioMediaPlayerComponentReleased(playerFtParam.getPlayer());
            if (!released && getPlayer() != null) {
                int vlcVolumeFrom0to100 = VlcAudioFader.convertVolume0to1ToVlcVolume0to100(volumeFrom0to1);
                setVolumeFrom0to100(vlcVolumeFrom0to100, volumeChangeSource);
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Maps the player's volume to 0..1. For example, 75 gives 0.75.
     */
    private float getPlayerVolume() {
        return (float) getVolumeFrom0to100() / REAL_MAX_SOUND_VOLUME_FOR_VLC;
    }

    public int getVolumeFrom0to100() {
        return playerFtParam.getPlayer().audio().volume();
    }

    /**
     * Kept as a field so the same instance can be removed from rxHandler by
     * prepareNextTrackFtPause.
     */
    private RunnableAsSafe createRunnableForSetNullForInnerParamsOfPlayer() {
        final RunnableAsSafe result = new RunnableAsSafe(getAppLogger(), () -> {
            setNullForInnerParamsOfPlayerCore();

        });
        return result;
    }

    /**
     * Scheduled on rxHandler after 2000 ms, not run at once, so a quickly prepared next track can
     * cancel it.
     */
    public void setNullForInnerParamsOfPlayer() {
        rxHandler.postDelayed(runnableForSetNullForInnerParamsOfPlayer, SET_NULL_FOR_INNER_PARAMS_OF_PLAYER_DELAY_MS);
    }

    /**
     * Clears the video image view and shows the background image in a background task. This is
     * skipped when the main stage or its root pane is null.
     */
    protected void setNullForInnerParamsOfPlayerCore() throws Throwable {
        AsyncRXTask.doInBackgroundAsSafe(() -> {
            final MainStage mainStage = Main.getMain().getVisualApp().getPrimaryStage();
            if (mainStage != null && mainStage.getMainStageRootPane() != null) {
                mainStage.getMainStageRootPane().setNullForVideoPaneImageViewForVideo();
                mainStage.getMainStageRootPane().hideVideoPlayerFtShowBgImage();
            }

        });
    }

    /**
     * Updates the shared description in place under its lock, and resets the error message to
     * empty for the new track.
     */
    protected void updatePlayerProcessStateDescrModelUsingNewParams(final PrepareParams prepareParams) throws Throwable {
        synchronized (playerProcessStateDescrModel) {
            final PlayerProcessStateDescr playerProcessStateDescr = playerProcessStateDescrModel.getObject();
            playerProcessStateDescr.setPrepareParams(prepareParams);
            playerProcessStateDescr.setNotifyOnErrorWithErrorMessage("");
            playerProcessStateDescrModel.setObject(playerProcessStateDescr);
        }
    }

    /**
     * Builds a refreshed snapshot with a fixed error message under the lock, then posts it to the
     * exchange queue outside the lock. It then schedules the delayed view clear.
     */
    protected void notifyOnError(final PrepareParams preparedParams, final Throwable t,
                                 final Model<RunnableWithParam<Boolean>> prepareCallbackModel
    ) {
        PlayerProcessStateDescr stateOne = null;
        synchronized (playerProcessStateDescrModel) {
            stateOne = getPlayerProcessStateDescrCloned();
            stateOne.setPrepareParams(preparedParams);
            String errorMessage = "VLC playback error occured.";
            stateOne.setNotifyOnErrorWithErrorMessage(errorMessage);
        }
        getCmdsExchangeQueueProvider().addEvent(stateOne);
        setNullForInnerParamsOfPlayer();
    }

    /**
     * Gives id 0 when VLC has no info or no state, and maps the id through LibVlcState.createById.
     */
    public LibVlcState createByLibvlc_state_t() {
        int stateId = 0;
        final InfoApi infoApi = playerFtParam.getPlayer().media().info();
        if(infoApi != null){
            final State state = infoApi.state();
            if(state != null){
                stateId = state.intValue();
            }
        }
        return LibVlcState.createById(stateId);
    }

    /**
     * Refreshes the shared description with VLC state, volume, duration and position under its
     * lock. It then returns what SerializationUtils.cloneAsSafe gives for it.
     */
    public PlayerProcessStateDescr getPlayerProcessStateDescrCloned() {
        PlayerProcessStateDescr result = null;
        synchronized (playerProcessStateDescrModel) {
            final PlayerProcessStateDescr playerProcessStateDescr = playerProcessStateDescrModel.getObject();
            final LibVlcState libVlcState = createByLibvlc_state_t();
            playerProcessStateDescr.setLibVlcState(libVlcState);
            playerProcessStateDescr.setCurrSoundVolume(getVolumeFrom0to100());
            long durationMs = getDurationMsec();
            playerProcessStateDescr.setDurationByVlcPlayerMs(durationMs);
            long positionMs = getPositionMsec();
            playerProcessStateDescr.setCurrPositionMs(positionMs);
            playerProcessStateDescrModel.setObject(playerProcessStateDescr);
            result = (PlayerProcessStateDescr) SerializationUtils.getInstance().
                    cloneAsSafe(getAppLogger(), playerProcessStateDescr, false);
        }
        return result;
    }

    /**
     * Looks up the sound-cache volume (0..100) for the track's volume type and converts it to 0..1
     * through SoundOptions. Null params pass a null type.
     */
    protected static float getActualMaxVolumeFrom0to1(PrepareParams params) {
        float resultOf0to100 = getActualMaxVolumeFrom0to100(params);
        return SoundOptions.convertSoundCacheProvValueToJfxVolume(resultOf0to100);
    }

    protected static float getActualMaxVolumeFrom0to100(PrepareParams params) {
        SoundVolTrackType soundVolTrackTypeLoc = null;
        if (params != null) {
            soundVolTrackTypeLoc = params.soundVolTrackType;
        }
        return getSoundCacheProvider().getSoundVolumeBySoundVolTrackTypeAsSafe(soundVolTrackTypeLoc);
    }

    protected void applyNewVolumeBySoundOptions(VolumeChangeSource volumeChangeSource) throws Throwable {
        ThreadType.checkNoVisualThread();
        float resultOf0to1 = getActualMaxVolumeFrom0to1(playerFtParam.getParams());
        setPlayerVolumeAsSafe(resultOf0to1, volumeChangeSource);
    }

    /**
     * While a fade-in is changing the value, nothing is applied, so the fade keeps control; its
     * getters read the new options themselves. Only fadeInAnimator is checked.
     */
    public void applyNewSoundOptionsToAllActivePlayers() throws Throwable {
        ThreadType.checkNoVisualThread();
        if (fadeInAnimator != null) {
            final boolean noFadeProcessInProgress = fadeInAnimator.isNotInChangingValProgress();
            if (noFadeProcessInProgress) {
                applyNewVolumeBySoundOptions(VolumeChangeSource.VlcVideoPlayer_applyNewSoundOptionsToAllActivePlayers_1);
            }
        } else{
            applyNewVolumeBySoundOptions(VolumeChangeSource.VlcVideoPlayer_applyNewSoundOptionsToAllActivePlayers_2);
        }
    }

    /**
     * Runs from a field initializer, so Main and its player process options must be set up before
     * any instance is constructed.
     */
    protected PlayerProcessStateDescr createPlayerProcessStateDescr() {
        final PlayerProcessStateDescr playerProcessStateDescr = new PlayerProcessStateDescr();
        playerProcessStateDescr.setPlayerProcessName(Main.getMain().getPlayerProcessOptions().getPlayerProcessName());
        final String myProcessId = ProcessesUtil.getInstance().getMyOwnProcessIdAsSafe(getAppLogger());
        playerProcessStateDescr.setProcessId(myProcessId);
        playerProcessStateDescr.setFullPathToProcessFolder(getJavaSystemProps().getCurrentDir());
        return playerProcessStateDescr;
    }

    protected ProcessesUtil getProcessesUtil() {
        return ProcessesUtil.getInstance();
    }

    protected JavaSystemProps getJavaSystemProps() {
        return JavaSystemProps.getInstance();
    }

    protected OSValidator getOSValidator() {
        return OSValidator.getInstance();
    }

    /**
     * Starts and pauses the media; the volume is set to 0 before and after.
     */
    protected void startAndPause() throws Throwable {
        ThreadType.checkNoVisualThread();
        // Resets the stored position to 0, so a negative value from the previous track is not read
        // as its end.
        playerFtParam.setCurrentPosition(0f);
        setVolumeFrom0to100(0, VolumeChangeSource.VlcVideoPlayer_startAndPause_1);
        // Pausing right after start leaves the media loaded and paused at the start, ready for
        // seek.
        playerFtParam.getPlayer().controls().start();
        playerFtParam.getPlayer().controls().pause();
        setVolumeFrom0to100(0, VolumeChangeSource.VlcVideoPlayer_startAndPause_4);
    }

    /**
     * Polls every 100 ms, about 20 checks at most, for a stored position above 0. It throws if
     * none appears within 2000 ms.
     */
    protected void waitUntillTrackWillBeLoaded() throws Throwable {
        ThreadType.checkNoVisualThread();
        final long maxTimeToExecMs = 2000;
        boolean exit = false;
        long startMs = System.currentTimeMillis();
        boolean needToException = false;
        while (!exit) {
            if (this.playerFtParam.getCurrentPosition() > 0) {
                exit = true;
                continue;
            }
            long diffMs = System.currentTimeMillis() - startMs;
            if (diffMs >= maxTimeToExecMs) {
                exit = true;
                needToException = true;
                continue;
            }
            getThreadUtils().safeSleep(100);
        }
        if (needToException) {
            throw new Exception("Tracks is not loaded in 2 000 ms !!!");
        }
    }

    protected CmdsExchangeQueueProvider getCmdsExchangeQueueProvider() {
        return CmdsExchangeQueueProvider.getInstance();
    }

    /**
     * On each idle pass of the tick thread, the tick runs only when the model's flag is true,
     * checked while holding the model's lock.
     */
    protected PlayerTickThread createTickControlProviderAndStart() {
        this.playerTickThread = new PlayerTickThread("customPlayer") {
            @Override
            public void execActionWhenEventsIsEmpty() {
                synchronized (enableToWorkPlayerTickModel) {
                    final boolean enablePlayerTick = enableToWorkPlayerTickModel.getObject();
                    if (enablePlayerTick) {
                        playerTickProcAsSafe();
                    }
                }
            }

            @Override
            public IAppLogger getAppLogger() {
                return VlcVideoPlayer.getAppLogger();
            }
        };
        playerTickThread.startThread();
        return playerTickThread;
    }

    /**
     * Disables further ticks once VLC reports Stopped or Ended. prepareNextTrackFtPause enables
     * them again.
     */
    protected void playerTickProc() throws Throwable {
        ThreadType.checkNoVisualThread();
        final LibVlcState libVlcState = createByLibvlc_state_t();
        if (libVlcState == LibVlcState.libvlc_Stopped) {
            enableToWorkPlayerTickModel.setObject(false);
        } else if (libVlcState == LibVlcState.libvlc_Ended) {
            enableToWorkPlayerTickModel.setObject(false);
        }
        getPositionMsec();
    }

    /**
     * Attaches the given surface as the player's video output.
     */
    public void initVideoSurface(ImageViewVideoSurfaceByAI imageViewVideoSurface) throws Throwable {
        ThreadType.checkNoVisualThread();
        playerFtParam.getPlayer().videoSurface().set(imageViewVideoSurface);
    }

    protected InterProcessCmdFtResultsFactory getInterProcessCmdFtResultsFactory() {
        return InterProcessCmdFtResultsFactory.getInstance();
    }

    protected CmdExecQueueProvider getCmdExecQueueProvider() {
        return CmdExecQueueProvider.getInstance();
    }

    protected ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    /**
     * Sends completion to the delayed view clear and errors to notifyOnError on this player.
     */
    protected VlcAudioPlayerFtParam createVlcAudioPlayerFtParam(PrepareParams params,
                                                                final RunnableWithParam<Boolean> doneRunnable
    ) throws Throwable {
        final VlcAudioPlayerFtParam result = new VlcAudioPlayerFtParam(params, doneRunnable) {
            @Override
            public void notifyOnCompleted() {
                VlcVideoPlayer.this.setNullForInnerParamsOfPlayer();
            }

            @Override
            public void notifyOnError(PrepareParams params, Throwable t,
                                         Model<RunnableWithParam<Boolean>> prepareCallbackModel
            ) {
                VlcVideoPlayer.this.notifyOnError(params, t, prepareCallbackModel);
            }
        };
        return result;
    }
}
