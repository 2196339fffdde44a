/*
 * Wraps a VLC embedded player built through vlcj and turns its events into state that other
 * threads can read, plus calls on two abstract hooks. The constructor builds the event listener
 * first, then a private factory and a player that registers the listener, and then stores the
 * prepare parameters and the completion callback. Position, mute and volume events go into
 * volatile or atomic fields. Finish and error events go to notifyOnCompleted and notifyOnError,
 * which subclasses implement. Segment lookup maps a time in milliseconds to one of the prepared
 * media segments and caches the last hit, and dispose releases the player before its factory.
 */
package com.fm.spproc.desktop.components;

import com.fm.core.MediaSegment;
import com.fm.core.PrepareParams;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.RunnableWithParam;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.spproc.desktop.provider.Provider;

import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.caprica.vlcj.factory.MediaPlayerFactory;
import uk.co.caprica.vlcj.player.base.MediaPlayer;
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;

public abstract class VlcAudioPlayerFtParam {

    private static final String TAG = VlcAudioPlayerFtParam.class.getName();

    private static final long MAX_WAITING_TIME_MS = 2000;

    /**
     * Holds the segments that getSegment searches and getSegmentsDuration sums; null is allowed
     * and makes both return an empty result of null or 0.
     */
    private PrepareParams params  = null;
    /**
     * Each instance has the factory of its own player, and releases it in dispose.
     */
    private MediaPlayerFactory mediaPlayerFactory;
    private EmbeddedMediaPlayer player;

    /**
     * Cache for getCurrentSegment that holds its previous result, which may be null.
     */
    private MediaSegment lastSegment = null;
    /**
     * Holder for the prepare callback, which starts empty and is filled by the constructor that
     * takes parameters; the error listener passes this same holder to notifyOnError.
     */
    private Model<RunnableWithParam<Boolean>> prepareCallbackModel = new Model<>(null);
    /**
     * Written from VLC's positionChanged event, which vlcj reports as a fraction of the media
     * length, and read from other threads, hence volatile.
     */
    private volatile float currentPosition = 0.0f;
    private final AtomicBoolean mutedValueByAdapter = new AtomicBoolean(false);
    /**
     * Stays at -1 until the first volumeChanged event arrives, so a reader can tell that no volume
     * has been reported yet.
     */
    private volatile float volumeByAdapter = -1;

    private MediaPlayerEventAdapter vlcListener = null;

    /**
     * The listener has to exist before createPlayer runs so that it is registered on the new
     * player from the start.
     */
    public VlcAudioPlayerFtParam(PrepareParams params, RunnableWithParam<Boolean> doneRunnable) {
        vlcListener = createMediaPlayerEventAdapter();
        player = createPlayer(vlcListener);

        setParams(params);
        prepareCallbackModel.setObject(doneRunnable);
    }

    /**
     * Leaves the player, listener and factory null, so dispose skips both releases.
     */
    public VlcAudioPlayerFtParam() {
    }

    protected MediaPlayerEventAdapter createMediaPlayerEventAdapter() {
        MediaPlayerEventAdapter vlcListenerResult = new MediaPlayerEventAdapter() {
            // (#1) обрабатываем завершение проигрывания потока
            @Override
            public void finished(MediaPlayer mediaPlayer) {
                super.finished(mediaPlayer);
                notifyOnCompleted();
            }
            // (#2) обрабатываем позицию
            @Override
            public void positionChanged(MediaPlayer mediaPlayer, float newPosition) {
                super.positionChanged(mediaPlayer, newPosition);

                currentPosition = newPosition;
            }
            // (#3) обрабатываем ошибку
            @Override
            public void error(MediaPlayer mediaPlayer) {
                super.error(mediaPlayer);
                // Passes the stored callback holder so that the subclass can report the failed
                // preparation to whoever is waiting on it.
                notifyOnError(getParams(), new RuntimeException("VLC playback error occured."), prepareCallbackModel);
            }

            @Override
            public void muted(MediaPlayer mediaPlayer, boolean muted) {
                super.muted(mediaPlayer, muted);
                mutedValueByAdapter.set(muted);
            }

            @Override
            public void volumeChanged(MediaPlayer mediaPlayer, float volumeNew) {
                super.volumeChanged(mediaPlayer, volumeNew);
                volumeByAdapter = volumeNew;
            }
        };
        return vlcListenerResult;
    }

    public MediaSegment getCurrentSegment(long positionMs) {
        MediaSegment result = null;

        // Reuses the cached segment while the position stays inside it; for example, calls at 1200
        // ms and then 1300 ms within one segment scan the list only on the first call.
        if (lastSegment == null || !lastSegment.containsTime(positionMs)) {
            result = getSegment(positionMs);
        } else {
            result = lastSegment;
        }

        // The cache is overwritten even with null, so a position outside every segment forces a
        // new scan on the next call.
        lastSegment = result;

        return result;
    }

    /**
     * Linear scan that returns the first segment containing the time, so where segments overlap
     * the earlier one in the list wins; returns null when params is null or its segment list is
     * empty.
     */
    protected MediaSegment getSegment(long positionMs) {
        MediaSegment result = null;

        if (params != null && !CollectionUtilsFm.isEmpty(params.mediaSegments)) {
            for (MediaSegment segment: params.mediaSegments) {
                if (segment.containsTime(positionMs)) {
                    result = segment;
                    break;
                }
            }
        }

        return result;
    }

    public PrepareParams getParams() {
        return params;
    }

    public void setParams(PrepareParams params) {
        this.params = params;
    }

    public EmbeddedMediaPlayer getPlayer() {
        return player;
    }

    public MediaSegment getLastSegment() {
        return lastSegment;
    }

    public void setLastSegment(MediaSegment lastSegment) {
        this.lastSegment = lastSegment;
    }

    public Model<RunnableWithParam<Boolean>> getPrepareCallbackModel() {
        return prepareCallbackModel;
    }

    public long getSegmentsDuration() {
        long result = 0;

        if (params != null) {
            result = params.getSegmentsDuration();
        }

        return result;
    }

    /**
     * Keeps the factory in a field so that dispose can release it after the player.
     */
    public EmbeddedMediaPlayer createPlayer(MediaPlayerEventAdapter vlcListenerLoc) {
        mediaPlayerFactory = new MediaPlayerFactory();
        EmbeddedMediaPlayer playerLoc = mediaPlayerFactory.mediaPlayers().newEmbeddedMediaPlayer();

        playerLoc.events().addMediaPlayerEventListener(vlcListenerLoc);

        return playerLoc;
    }

    /**
     * Removes the listener and releases the player while holding the player's monitor, then
     * returns null in every case so callers can clear their reference with the result.
     */
    public static EmbeddedMediaPlayer releaseAudioPlayer(EmbeddedMediaPlayer audioMediaPlayerComponent, MediaPlayerEventAdapter vlcListenerLoc) throws Throwable {
        if (audioMediaPlayerComponent != null) {
            synchronized (audioMediaPlayerComponent) {
                audioMediaPlayerComponent.events().removeMediaPlayerEventListener(vlcListenerLoc);
                audioMediaPlayerComponent.release();
            }
        }
        if (audioMediaPlayerComponent != null) {
            audioMediaPlayerComponent = null;
        }
        return audioMediaPlayerComponent;
    }

    /**
     * Releases the player first and then the factory that created it.
     */
    public void dispose() throws Throwable {
        ThreadType.checkNoVisualThread();
        releaseAudioPlayer(player, vlcListener);
        if (mediaPlayerFactory != null) {
            mediaPlayerFactory.release();
        }
    }

    /**
     * Returns null on every path, including when dispose throws; the Throwable is logged and not
     * rethrown, so a caller can write x = releaseVlcAudioPlayerFtParamAsSafe(x).
     */
    public static VlcAudioPlayerFtParam releaseVlcAudioPlayerFtParamAsSafe(VlcAudioPlayerFtParam elemToRelease) {
        try {
            if (elemToRelease != null) {
                elemToRelease.dispose();
                elemToRelease = null;
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
            elemToRelease = null;
        }
        return elemToRelease;
    }

    /**
     * Receives end of media from the listener's finished event; it runs inside the vlcj event
     * callback, so it is not guaranteed to run on the visual thread.
     */
    public abstract void notifyOnCompleted();
    public abstract void notifyOnError(PrepareParams params, Throwable error, Model<RunnableWithParam<Boolean>> callbackModel);

    public float getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(float currentPosition) {
        this.currentPosition = currentPosition;
    }

    public float getVolumeByAdapter() {
        return volumeByAdapter;
    }

    /**
     * Returns the live AtomicBoolean itself, so a holder of it sees later mute events without
     * calling this method again.
     */
    public AtomicBoolean getMutedValueByAdapter() {
        return mutedValueByAdapter;
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
