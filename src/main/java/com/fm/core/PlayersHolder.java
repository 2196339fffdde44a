/*
 * Keeps one process-wide instance, created lazily on the first getInstance call, that maps player
 * process names to their states. Callers use that instance to prune old commands from every known
 * state and to force-kill the child processes and reset the map.
 */
package com.fm.core;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The states of the player processes known to this process, by process name (the server side
 * keeps its players here; the player process itself registers none).
 */
public class PlayersHolder {
    private static final String TAG = PlayersHolder.class.getSimpleName();

    /**
     * The single instance lives inside this Model; getInstance locks on the Model object itself.
     */
    private static volatile Model<PlayersHolder> playersHolderModel = new Model<>(null);

    /**
     * A concurrent map lets the loops below iterate while other threads add or remove entries,
     * without ConcurrentModificationException.
     */
    private final Map<String, PlayerProcessStateDescr> playerStates = new ConcurrentHashMap<>();

    public static PlayersHolder getInstance() {
        PlayersHolder result = null;
        // The check and the creation happen under the same lock, so two threads racing on the
        // first call get the same instance.
        synchronized (playersHolderModel) {
            result = playersHolderModel.getObject();
            if (result == null) {
                result = new PlayersHolder();
                playersHolderModel.setObject(result);
            }
        }
        return result;
    }

    private PlayersHolder() {
    }

    /**
     * Drops the outdated commands of every known player.
     */
    public void clearOutDatedCommandsInPlayers() {
        for (PlayerProcessStateDescr oneState : playerStates.values()) {
            // Locking each state keeps the list swap from interleaving with other code that
            // synchronizes on the same state object.
            synchronized (oneState) {
                oneState.clearOutDatedCommands();
            }
        }
    }

    /**
     * Kills every child process of this process (forcibly), then forgets the players. Errors are
     * logged per process.
     */
    public void destroyAllChildProcessesForceAsSafe(IAppLogger appLogger) {
        try {
            // ProcessHandle.children lists only direct children; each destroy call has its own
            // try, so one failing child does not stop the others from being tried.
            List<ProcessHandle> children = new ArrayList<>();
            ProcessHandle.current().children().forEach(children::add);
            for (ProcessHandle child : children) {
                try {
                    child.destroyForcibly();
                } catch (Throwable ex) {
                    appLogger.logError(TAG, "pid = " + child.pid(), ex);
                }
            }
            // The map is cleared only after the loop; if listing the children itself throws, the
            // outer catch logs it and the map keeps its entries.
            playerStates.clear();
        } catch (Throwable ex) {
            appLogger.logError(TAG, "", ex);
        }
    }
}
