/*
 * Builds every outgoing command in one shape: createCommand gives each a fresh random id, its
 * type, its parameter object and a CREATED state stamped with the current wall-clock time. Each
 * public method only builds the matching parameter object and passes it on. The fade methods log
 * their arguments first, so they need a non-null logger. For preparing the next track in streaming
 * mode, the factory also builds the media option string that sends output to a local address and
 * the given port. A single instance is kept in a holder model and created on first call.
 */
package com.fm.core;

import com.fm.core.enums.InterProcessCommandType;
import com.fm.core.enums.StreamType;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.util.UUID;

/**
 * Builds commands: each gets a new id, its type, its parameter object and the CREATED state
 * stamped with the current time.
 */
public class InterProcessCmdFtResultsFactory {
    private static final String TAG = InterProcessCmdFtResultsFactory.class.getSimpleName();
    /** VLC streams out on this host in streaming mode. */
    private static final String STREAM_IP = "127.0.0.1";

    /**
     * Created at class load, so it is never null and serves as the lock in getInstance.
     */
    private static volatile Model<InterProcessCmdFtResultsFactory> factoryModel = new Model<>(null);

    public static InterProcessCmdFtResultsFactory getInstance() {
        InterProcessCmdFtResultsFactory result = null;
        // Reading and storing under one lock keeps concurrent first calls from each building a
        // factory.
        synchronized (factoryModel) {
            result = factoryModel.getObject();
            if (result == null) {
                result = new InterProcessCmdFtResultsFactory();
                factoryModel.setObject(result);
            }
        }
        return result;
    }

    private InterProcessCmdFtResultsFactory() {
    }

    /**
     * A new random id on every call means two commands with identical params are never equal. The
     * CREATED time comes from System.currentTimeMillis.
     */
    protected InterProcessCmdFtResults createCommand(InterProcessCommandType commandType, Object cmdParams) {
        return new InterProcessCmdFtResults(UUID.randomUUID().toString(), commandType, cmdParams,
                new InterProcessCmdStateFtTime(InterProcessCmdState.CREATED, System.currentTimeMillis()));
    }

    public InterProcessCmdFtResults createCommandWOParams(InterProcessCommandType commandType) {
        // cmdParams is null and is written as JSON null. Reading it back also gives null, even for
        // a type that has a parameter class.
        return createCommand(commandType, null);
    }

    public InterProcessCmdFtResults createPlayCommand(long delayBeforePlayMs) {
        // Every typed creator below pairs a command type with the parameter class that
        // PARAM_CLASS_BY_TYPE lists for it, so it reads back as that class.
        return createCommand(InterProcessCommandType.PLAY, new PlayCmdParam(delayBeforePlayMs));
    }

    public InterProcessCmdFtResults createSetSoundVolumeCommand(float soundVolumeFrom0to1) {
        return createCommand(InterProcessCommandType.SET_SOUND_VOLUME, new SetSoundVolumeCmdParam(soundVolumeFrom0to1));
    }

    public InterProcessCmdFtResults createSeekMsCommand(long positionMs) {
        return createCommand(InterProcessCommandType.SEEK_MS, new SeekMsCmdParam(positionMs));
    }

    public InterProcessCmdFtResults createSetMuteCommand(boolean mute) {
        return createCommand(InterProcessCommandType.SET_MUTE, new SetSoundMuteCmdParam(mute));
    }

    /**
     * @param absoluteTimeToStartMs wall-clock start of the fade; a past time starts it at once
     * @param startVolumeFrom0to1   fraction of the track type's max volume the fade starts from
     */
    public InterProcessCmdFtResults createFadeInCommand(IAppLogger appLogger, long absoluteTimeToStartMs,
                                                        long durationMs, float startVolumeFrom0to1) {
        // appLogger must not be null, because the logging runs before the command is built.
        appLogger.info(TAG, String.format("createFadeInCommand: start = %s ms, duration = %s ms, startVolume = %s",
                absoluteTimeToStartMs, durationMs, startVolumeFrom0to1));
        return createCommand(InterProcessCommandType.FADE_IN,
                new FadeInCmdParam(absoluteTimeToStartMs, durationMs, startVolumeFrom0to1));
    }

    /**
     * @param endVolumeFrom0to1 fraction of the track type's max volume the fade ends at; the
     *                          player is stopped after the fade
     */
    public InterProcessCmdFtResults createFadeOutCommand(IAppLogger appLogger, long absoluteTimeToStartMs,
                                                         long durationMs, float endVolumeFrom0to1) {
        // Logged before building, like the fade-in; a null appLogger throws here.
        appLogger.info(TAG, String.format("createFadeOutCommand: start = %s ms, duration = %s ms, endVolume = %s",
                absoluteTimeToStartMs, durationMs, endVolumeFrom0to1));
        return createCommand(InterProcessCommandType.FADE_OUT,
                new FadeOutCmdParam(absoluteTimeToStartMs, durationMs, endVolumeFrom0to1));
    }

    public InterProcessCmdFtResults createSetSoundCacheProviderOptsCommand(SoundOptions soundOptions) {
        return createCommand(InterProcessCommandType.SET_SOUND_CACHE_PROVIDER_OPTS,
                new SetSoundCacheProviderOptsCmdParam(soundOptions));
    }

    /**
     * The options are stored, but the volume of the players is not updated.
     */
    public InterProcessCmdFtResults createSetSoundCacheProviderOptsWoApplyCommand(SoundOptions soundOptions) {
        // Same parameter class as the applying variant; only the command type tells the receiver
        // not to update volume.
        return createCommand(InterProcessCommandType.SET_SOUND_CACHE_PROVIDER_OPTS_WO_SOUND_UPDATING,
                new SetSoundCacheProviderOptsCmdParam(soundOptions));
    }

    /**
     * @param streamPort the port VLC streams the track to in streaming mode (type HTTP or RTP);
     *                   the player gets the ready ":sout=..." media option
     */
    public InterProcessCmdFtResults createPrepareNextTrackFtPauseCommand(PrepareParams prepareParams,
                                                                         float volumeFrom0to1,
                                                                         boolean streamingMode,
                                                                         StreamType streamType,
                                                                         String streamPort) {
        // Outside streaming mode createStreamOptions is never called and the type and port are
        // ignored.
        String streamOptions = streamingMode ? createStreamOptions(streamType, streamPort) : "";
        return createCommand(InterProcessCommandType.PREPARE_NEXT_TRACK_FT_PAUSE,
                new PlayNextUrlCmdParam(prepareParams, volumeFrom0to1, streamingMode, streamOptions));
    }

    protected String createStreamOptions(StreamType streamType, String streamPort) {
        // 60 is only the starting capacity; the builder grows if the port text is longer.
        StringBuilder sb = new StringBuilder(60);
        // Only RTP takes this branch. Any other value, including HTTP and null, gets the HTTP
        // form.
        if (streamType == StreamType.RTP) {
            sb.append(":sout=#rtp{dst=").append(STREAM_IP).append(",port=").append(streamPort).append(",mux=ts}");
        } else {
            sb.append(":sout=#duplicate{dst=gather:std{access=http,mux=ts,dst=")
                    .append(STREAM_IP).append(':').append(streamPort).append("}}");
        }
        return sb.toString();
    }

    public InterProcessCmdFtResults createUpdatePlayerPositionCommand(long positionMs, long durationMs) {
        // Position and duration are both in ms and passed through unchanged.
        return createCommand(InterProcessCommandType.UPDATE_PLAYER_POSITION,
                new UpdatePlayerPositionCmdParam(positionMs, durationMs));
    }

    public InterProcessCmdFtResults createUpdatePlayerInfoCommand(MainViewPlayerInfo playerInfo) {
        return createCommand(InterProcessCommandType.UPDATE_PLAYER_INFO, new UpdatePlayerInfoCmdParam(playerInfo));
    }

    public InterProcessCmdFtResults createUpdateNextTrackCommand(TotalMainQTrack nextTrack) {
        return createCommand(InterProcessCommandType.UPDATE_NEXT_TRACK, new UpdateNextTrackCmdParam(nextTrack));
    }

    public InterProcessCmdFtResults createSetCoordsXYCommand(PointFM pointFM) {
        return createCommand(InterProcessCommandType.SET_COORDS_XY, new SetCoordsXYCmdParam(pointFM));
    }

    public InterProcessCmdFtResults createFadeInOpacityCommand(IAppLogger appLogger, long absoluteTimeToStartMs,
                                                               long durationMs, float startOpacityFrom0to1) {
        // A null appLogger throws here, before the command exists.
        appLogger.info(TAG, String.format("createFadeInOpacityCommand: start = %s ms, duration = %s ms, startOpacity = %s",
                absoluteTimeToStartMs, durationMs, startOpacityFrom0to1));
        return createCommand(InterProcessCommandType.FADE_IN_OPACITY,
                new FadeInOpacityCmdParam(absoluteTimeToStartMs, durationMs, startOpacityFrom0to1));
    }

    public InterProcessCmdFtResults createFadeOutOpacityCommand(IAppLogger appLogger, long absoluteTimeToStartMs,
                                                                long durationMs, float endOpacityFrom0to1) {
        // A null appLogger throws here, before the command exists.
        appLogger.info(TAG, String.format("createFadeOutOpacityCommand: start = %s ms, duration = %s ms, endOpacity = %s",
                absoluteTimeToStartMs, durationMs, endOpacityFrom0to1));
        return createCommand(InterProcessCommandType.FADE_OUT_OPACITY,
                new FadeOutOpacityCmdParam(absoluteTimeToStartMs, durationMs, endOpacityFrom0to1));
    }

    public InterProcessCmdFtResults createSetIconifiedCommand(boolean iconified) {
        return createCommand(InterProcessCommandType.SET_ICONIFIED, new SetIconifiedCmdParam(iconified));
    }

    public InterProcessCmdFtResults createSetSizesCommand(double width, double height) {
        // Width and height are passed through without checks.
        return createCommand(InterProcessCommandType.SET_SIZES, new SetSizesCmdParam(width, height));
    }

    public InterProcessCmdFtResults createSetVisibilityCommand(boolean visible) {
        return createCommand(InterProcessCommandType.SET_VISIBILITY_FOR_MAIN_STAGE, new SetVisibilityCmdParam(visible));
    }

    /**
     * A request to the server: seek its current track to this position.
     */
    public InterProcessCmdFtResults createSetTrackPositionforServerCommand(long positionMs) {
        // Reuses SeekMsCmdParam under its own type, which is why the parameter-class map lists
        // that class twice.
        return createCommand(InterProcessCommandType.SET_TRACK_POSITION_FOR_SERVER, new SeekMsCmdParam(positionMs));
    }
}
