/*
 * Holds the startup settings of a player process: where to reach the server and where the server
 * reaches it, which server process to watch, the libvlc and skin paths, the owner window handle
 * and a connection timeout. An instance is read from JSON with createByJsonAsSafe and written back
 * with createJsonByMe through the same ObjectMapper, so both directions use the mapper's field
 * handling. The static timeout helper lets callers pass a possibly missing options object and
 * still get a usable value.
 */
package com.fm.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.jsonlib.JSONObject;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.Serializable;
import java.util.Objects;

/**
 * The options of this player process, written by the server into ./spOptions.json.
 */
@JsonByFields
public class PlayerProcessOptions implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Log tag used when parsing fails.
     */
    private static final String TAG = PlayerProcessOptions.class.getSimpleName();

    /** The server's URL: the player POSTs its state here. */
    private String fullPostUrl;
    /** This player's URL: the server POSTs its commands here (host, port and path of ClientWebServer). */
    private String fullUrlToPostCmdsByServer;
    /** PID of the server process; the player exits when it is gone. */
    private String serverProcessId;
    /** The directory of the libvlc library. */
    private String fullPathToLibVlc;
    /** The skin folder, relative to fullPathToSkinFolder (images are in skinFolder + "/drawable/"). */
    private String skinFolder;
    /** The base directory skinFolder is resolved against. */
    private String fullPathToSkinFolder;
    /** The folder of the server's file cache (playlist covers). */
    private String fileCacheFolder;
    /** The native handle of the server's window (owner of the player window). */
    private long lhwndServerWindow;
    private String playerProcessName;
    private String versionName;
    /** Connection timeout (ms) between player and server; 0 or less means "use the default". */
    private int clientServerTimeoutConnection;

    public PlayerProcessOptions() {
    }

    /**
     * Parses the options; on error logs it and returns null.
     */
    public static PlayerProcessOptions createByJsonAsSafe(IAppLogger appLogger, ObjectMapper mapper, String json) {
        // Stays null when readValue throws, so callers must check the result for null before using
        // it.
        PlayerProcessOptions result = null;
        try {
            result = mapper.readValue(json, PlayerProcessOptions.class);
        } catch (Throwable ex) {
            // Catching Throwable covers both malformed JSON and any error raised inside the
            // mapper; the whole input text is logged with the error.
            appLogger.logError(TAG, "json = " + json, ex);
        }
        return result;
    }

    /**
     * Serializes through the mapper to a string, then parses that string as a JSONObject; unlike
     * the reading side, any failure is passed on to the caller rather than logged.
     */
    public JSONObject createJsonByMe(ObjectMapper mapper) throws Throwable {
        return new JSONObject(mapper.writeValueAsString(this));
    }

    /**
     * The configured timeout if options are given and it is > 0, otherwise defaultMs.
     */
    public static int getClientServerTimeoutConnection(PlayerProcessOptions options, int defaultMs) {
        // Examples: null options, or a timeout of 0 or -1, give defaultMs; a timeout of 5000 gives
        // 5000.
        int result = defaultMs;
        if (options != null && options.clientServerTimeoutConnection > 0) {
            result = options.clientServerTimeoutConnection;
        }
        return result;
    }

    public String getFullPostUrl() {
        return fullPostUrl;
    }

    public String getFullUrlToPostCmdsByServer() {
        return fullUrlToPostCmdsByServer;
    }

    public String getServerProcessId() {
        return serverProcessId;
    }

    public String getFullPathToLibVlc() {
        return fullPathToLibVlc;
    }

    public String getSkinFolder() {
        return skinFolder;
    }

    public String getFullPathToSkinFolder() {
        return fullPathToSkinFolder;
    }

    public String getFileCacheFolder() {
        return fileCacheFolder;
    }

    public long getLhwndServerWindow() {
        return lhwndServerWindow;
    }

    public String getPlayerProcessName() {
        return playerProcessName;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PlayerProcessOptions that = (PlayerProcessOptions) o;
        // Every field, including the timeout and the window handle, takes part in equality,
        // matching the fields hashed in hashCode.
        return lhwndServerWindow == that.lhwndServerWindow
                && clientServerTimeoutConnection == that.clientServerTimeoutConnection
                && Objects.equals(fullPostUrl, that.fullPostUrl)
                && Objects.equals(fullUrlToPostCmdsByServer, that.fullUrlToPostCmdsByServer)
                && Objects.equals(serverProcessId, that.serverProcessId)
                && Objects.equals(fullPathToLibVlc, that.fullPathToLibVlc)
                && Objects.equals(skinFolder, that.skinFolder)
                && Objects.equals(fullPathToSkinFolder, that.fullPathToSkinFolder)
                && Objects.equals(fileCacheFolder, that.fileCacheFolder)
                && Objects.equals(playerProcessName, that.playerProcessName)
                && Objects.equals(versionName, that.versionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fullPostUrl, fullUrlToPostCmdsByServer, serverProcessId, fullPathToLibVlc, skinFolder,
                fullPathToSkinFolder, fileCacheFolder, lhwndServerWindow, playerProcessName, versionName,
                clientServerTimeoutConnection);
    }
}
