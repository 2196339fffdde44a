/*
 * Describes one player process for the server: its identity, the prepared media, the libvlc state,
 * volume, duration, position and an error text, together with a list of command results. Instances
 * are read with createByJsonAsSafe and written with convertToJsonObjectAsSafe, both through a
 * Jackson ObjectMapper, and both log failures instead of throwing. The command list is held
 * privately: setCommandsFtResults copies its input and clearOutDatedCommands swaps in a new
 * filtered list, so a list passed in is never modified here.
 */
package com.fm.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.enums.LibVlcState;
import com.fm.jsonlib.JSONObject;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The state of this player process as the server sees it, plus a list of commands: results of
 * the server's commands and new requests of the player to the server.
 */
@JsonByFields
public class PlayerProcessStateDescr implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = PlayerProcessStateDescr.class.getSimpleName();

    /** Commands whose last state is older than this are dropped by clearOutDatedCommands. */
    public static final long OUTDATED_COMMAND_MS = 60_000L;

    private String playerProcessName;
    private String processId;
    private String fullPathToProcessFolder;
    private PrepareParams prepareParams;
    /** "" means no error. */
    private String notifyOnErrorWithErrorMessage = "";
    private LibVlcState libVlcState;
    /** 0..100 */
    private int currSoundVolume;
    private long durationByVlcPlayerMs;
    /** -1 = unknown */
    private long currPositionMs;
    /**
     * Starts empty, and the setter turns a null argument into an empty list, so the setter never
     * leaves it null.
     */
    private List<InterProcessCmdFtResults> commandsFtResults = new ArrayList<>();

    public PlayerProcessStateDescr() {
    }

    /**
     * A filled state carrying the given commands, for the manual JSON checks.
     */
    public static PlayerProcessStateDescr createInstanceForTest(List<InterProcessCmdFtResults> commands) {
        // The single segment starts at 0 and lasts 180000 ms, matching durationByVlcPlayerMs, so
        // the segment sum and the VLC duration agree in the test state.
        PrepareParams prepareParams = new PrepareParams();
        prepareParams.url = "some_url";
        prepareParams.currentTrack = TotalMainQTrack.createInstanceForTest();
        MediaSegment mediaSegment = new MediaSegment();
        mediaSegment.durationMs = 180_000;
        prepareParams.mediaSegments = new ArrayList<>();
        prepareParams.mediaSegments.add(mediaSegment);

        PlayerProcessStateDescr result = new PlayerProcessStateDescr();
        result.playerProcessName = "spPlayerForTest";
        result.processId = "1";
        result.fullPathToProcessFolder = "testFolder";
        result.prepareParams = prepareParams;
        result.libVlcState = LibVlcState.libvlc_Playing;
        result.currSoundVolume = 50;
        result.durationByVlcPlayerMs = 180_000;
        result.currPositionMs = 1_000;
        // Goes through the setter so the test state gets its own copy of the given list.
        result.setCommandsFtResults(commands);
        return result;
    }

    /**
     * Parses a state; on error logs it and returns null.
     */
    public static PlayerProcessStateDescr createByJsonAsSafe(IAppLogger appLogger, ObjectMapper mapper, String json) {
        PlayerProcessStateDescr result = null;
        try {
            // On failure result stays null; callers must handle a null state.
            result = mapper.readValue(json, PlayerProcessStateDescr.class);
        } catch (Throwable ex) {
            appLogger.logError(TAG, "json = " + json, ex);
        }
        return result;
    }

    /**
     * Never null: on error logs it and returns an empty object.
     */
    public JSONObject convertToJsonObjectAsSafe(IAppLogger appLogger, ObjectMapper mapper) {
        JSONObject result = null;
        try {
            // The object is built by writing this state to a string with the mapper and then
            // parsing that string, so a failure in either step ends in the catch.
            result = new JSONObject(mapper.writeValueAsString(this));
        } catch (Throwable ex) {
            appLogger.logError(TAG, "", ex);
            result = new JSONObject();
        }
        return result;
    }

    /**
     * Keeps a copy of the list (the callers pass fixed-size or still growing lists).
     */
    public void setCommandsFtResults(List<InterProcessCmdFtResults> commandsFtResults) {
        this.commandsFtResults = commandsFtResults != null ? new ArrayList<>(commandsFtResults) : new ArrayList<>();
    }

    /**
     * Drops the commands whose state time is older than OUTDATED_COMMAND_MS (commands without a
     * state are kept). The list is replaced, not changed in place.
     */
    public void clearOutDatedCommands() {
        // Reading the clock once gives every command the same reference time.
        long nowMs = System.currentTimeMillis();
        List<InterProcessCmdFtResults> actualCommands = new ArrayList<>();
        if (commandsFtResults != null) {
            for (InterProcessCmdFtResults oneCmd : commandsFtResults) {
                // Example: with nowMs 100000, a command stamped 40000 is 60000 old and kept, while
                // one stamped 39999 is 60001 old and dropped; null entries are always dropped.
                if (oneCmd != null && (oneCmd.getCmdStateFtTime() == null
                        || nowMs - oneCmd.getCmdStateFtTime().getTimeMs() <= OUTDATED_COMMAND_MS)) {
                    actualCommands.add(oneCmd);
                }
            }
        }
        // Assigning a new list leaves the list that was held before untouched for anyone still
        // holding it.
        commandsFtResults = actualCommands;
    }

    public void setPlayerProcessName(String playerProcessName) {
        this.playerProcessName = playerProcessName;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setFullPathToProcessFolder(String fullPathToProcessFolder) {
        this.fullPathToProcessFolder = fullPathToProcessFolder;
    }

    public void setPrepareParams(PrepareParams prepareParams) {
        this.prepareParams = prepareParams;
    }

    public void setNotifyOnErrorWithErrorMessage(String notifyOnErrorWithErrorMessage) {
        this.notifyOnErrorWithErrorMessage = notifyOnErrorWithErrorMessage;
    }

    public void setLibVlcState(LibVlcState libVlcState) {
        this.libVlcState = libVlcState;
    }

    public void setCurrSoundVolume(int currSoundVolume) {
        this.currSoundVolume = currSoundVolume;
    }

    public void setDurationByVlcPlayerMs(long durationByVlcPlayerMs) {
        this.durationByVlcPlayerMs = durationByVlcPlayerMs;
    }

    public void setCurrPositionMs(long currPositionMs) {
        this.currPositionMs = currPositionMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PlayerProcessStateDescr that = (PlayerProcessStateDescr) o;
        // Equality covers every field, including the command list element by element, so the same
        // state with a different set of commands is not equal.
        return currSoundVolume == that.currSoundVolume
                && durationByVlcPlayerMs == that.durationByVlcPlayerMs
                && currPositionMs == that.currPositionMs
                && Objects.equals(playerProcessName, that.playerProcessName)
                && Objects.equals(processId, that.processId)
                && Objects.equals(fullPathToProcessFolder, that.fullPathToProcessFolder)
                && Objects.equals(prepareParams, that.prepareParams)
                && Objects.equals(notifyOnErrorWithErrorMessage, that.notifyOnErrorWithErrorMessage)
                && libVlcState == that.libVlcState
                && Objects.equals(commandsFtResults, that.commandsFtResults);
    }

    @Override
    public int hashCode() {
        return Objects.hash(playerProcessName, processId, fullPathToProcessFolder, prepareParams,
                notifyOnErrorWithErrorMessage, libVlcState, currSoundVolume, durationByVlcPlayerMs, currPositionMs,
                commandsFtResults);
    }
}
