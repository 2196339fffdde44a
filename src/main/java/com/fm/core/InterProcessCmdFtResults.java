/*
 * Carries one command between the server and the player process and, once it has run, its result,
 * error text and stamped state. Writing uses field-only JSON, and cmdParams is written from
 * whatever class it holds. Reading always goes through the nested Deserializer, which finds the
 * parameter class by commandType in PARAM_CLASS_BY_TYPE. The static helpers wrap and unwrap a list
 * under the commandsFtResults key, so a list written by convertCommandsToJsonObject reads back
 * with convertJsonObjectToCommands. Instances come from the factory through the package-private
 * constructor; afterwards only the result, the error and the state can change.
 */
package com.fm.core;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fm.core.enums.InterProcessCommandResult;
import com.fm.core.enums.InterProcessCommandType;
import com.fm.jsonlib.JSONObject;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One command between the server and the player, together with its execution result.
 * <p>
 * JSON: {"id":..,"commandType":"PLAY","cmdParams":{..}|null,"cmdResult":"DONE"|"NOT_DONE"|null,
 * "errorWhenCmdResultIsNotDone":..,"cmdStateFtTime":{"cmdState":..,"timeMs":..}}. The class of
 * cmdParams is chosen by commandType (see PARAM_CLASS_BY_TYPE). A list of commands travels as
 * {"commandsFtResults":[..]}, the same key PlayerProcessStateDescr uses.
 */
@JsonByFields
@JsonDeserialize(using = InterProcessCmdFtResults.Deserializer.class)
public class InterProcessCmdFtResults implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Used as the prefix in toString.
     */
    private static final String TAG = InterProcessCmdFtResults.class.getSimpleName();

    public static final String KEY_COMMANDS = "commandsFtResults";

    /** Types without an entry carry no parameters. */
    private static final Map<InterProcessCommandType, Class<?>> PARAM_CLASS_BY_TYPE = createParamClassByType();

    private String id;
    private InterProcessCommandType commandType;
    /**
     * Typed as Object because its class varies by command. When reading, the Deserializer alone
     * decides which class this becomes.
     */
    private Object cmdParams;
    /**
     * Null from the factory; set by whoever runs the command, together with the error text when
     * the result is not DONE.
     */
    private InterProcessCommandResult cmdResult;
    private String errorWhenCmdResultIsNotDone;
    private InterProcessCmdStateFtTime cmdStateFtTime;

    /**
     * Used only by the Deserializer, which fills every field itself.
     */
    private InterProcessCmdFtResults() {
    }

    /**
     * The factory's entry point; cmdResult and the error text start as null.
     */
    InterProcessCmdFtResults(String id, InterProcessCommandType commandType, Object cmdParams,
                             InterProcessCmdStateFtTime cmdStateFtTime) {
        this.id = id;
        this.commandType = commandType;
        this.cmdParams = cmdParams;
        this.cmdStateFtTime = cmdStateFtTime;
    }

    private static Map<InterProcessCommandType, Class<?>> createParamClassByType() {
        // An EnumMap keyed by the command enum. A type left out of it loses any cmdParams when
        // read back.
        Map<InterProcessCommandType, Class<?>> result = new EnumMap<>(InterProcessCommandType.class);
        result.put(InterProcessCommandType.PREPARE_NEXT_TRACK_FT_PAUSE, PlayNextUrlCmdParam.class);
        result.put(InterProcessCommandType.PLAY, PlayCmdParam.class);
        result.put(InterProcessCommandType.SET_SOUND_VOLUME, SetSoundVolumeCmdParam.class);
        result.put(InterProcessCommandType.SEEK_MS, SeekMsCmdParam.class);
        result.put(InterProcessCommandType.SET_MUTE, SetSoundMuteCmdParam.class);
        result.put(InterProcessCommandType.FADE_IN, FadeInCmdParam.class);
        result.put(InterProcessCommandType.FADE_OUT, FadeOutCmdParam.class);
        result.put(InterProcessCommandType.SET_SOUND_CACHE_PROVIDER_OPTS, SetSoundCacheProviderOptsCmdParam.class);
        // Both sound-cache option types share one parameter class and differ only in commandType.
        result.put(InterProcessCommandType.SET_SOUND_CACHE_PROVIDER_OPTS_WO_SOUND_UPDATING, SetSoundCacheProviderOptsCmdParam.class);
        result.put(InterProcessCommandType.UPDATE_PLAYER_POSITION, UpdatePlayerPositionCmdParam.class);
        result.put(InterProcessCommandType.UPDATE_PLAYER_INFO, UpdatePlayerInfoCmdParam.class);
        result.put(InterProcessCommandType.UPDATE_NEXT_TRACK, UpdateNextTrackCmdParam.class);
        result.put(InterProcessCommandType.SET_ICONIFIED, SetIconifiedCmdParam.class);
        result.put(InterProcessCommandType.SET_SIZES, SetSizesCmdParam.class);
        result.put(InterProcessCommandType.SET_COORDS_XY, SetCoordsXYCmdParam.class);
        result.put(InterProcessCommandType.FADE_IN_OPACITY, FadeInOpacityCmdParam.class);
        result.put(InterProcessCommandType.FADE_OUT_OPACITY, FadeOutOpacityCmdParam.class);
        result.put(InterProcessCommandType.SET_VISIBILITY_FOR_MAIN_STAGE, SetVisibilityCmdParam.class);
        // Reuses SeekMsCmdParam, so a SEEK_MS command and a SET_TRACK_POSITION_FOR_SERVER command
        // with the same position differ only in type.
        result.put(InterProcessCommandType.SET_TRACK_POSITION_FOR_SERVER, SeekMsCmdParam.class);
        return result;
    }

    /**
     * Reads the commands under "commandsFtResults". A null object, {} or an answer without
     * commands gives an empty list.
     */
    public static List<InterProcessCmdFtResults> convertJsonObjectToCommands(ObjectMapper mapper, JSONObject jsonObject)
            throws Throwable {
        List<InterProcessCmdFtResults> result = new ArrayList<>();
        if (jsonObject != null) {
            // The JSONObject is turned into text and parsed again by Jackson; every key except
            // commandsFtResults is ignored.
            JsonNode commandsNode = mapper.readTree(jsonObject.toString()).get(KEY_COMMANDS);
            // A missing key or a non-array value yields the empty list instead of an error.
            if (commandsNode != null && commandsNode.isArray()) {
                for (JsonNode oneCmdNode : commandsNode) {
                    // Each element is read by the Deserializer named on this class. A failure in
                    // any element throws and discards the commands read so far.
                    InterProcessCmdFtResults oneCmd = mapper.treeToValue(oneCmdNode, InterProcessCmdFtResults.class);
                    // Null results are left out, so the list holds no null elements.
                    if (oneCmd != null) {
                        result.add(oneCmd);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The inverse of convertJsonObjectToCommands: {"commandsFtResults":[..]}.
     */
    public static JSONObject convertCommandsToJsonObject(ObjectMapper mapper, List<InterProcessCmdFtResults> commands)
            throws Throwable {
        // A null list is written as {"commandsFtResults":[]}, which reads back as an empty list.
        List<InterProcessCmdFtResults> commandsLoc = commands != null ? commands : new ArrayList<>();
        // Jackson writes the single-entry map as a one-key object, and the resulting text is then
        // parsed into a JSONObject.
        return new JSONObject(mapper.writeValueAsString(Collections.singletonMap(KEY_COMMANDS, commandsLoc)));
    }

    /**
     * One line per command: index, type, result.
     */
    public static StringBuilder collectCmdTypesToDebug(List<InterProcessCmdFtResults> commands) {
        StringBuilder sb = new StringBuilder();
        if (commands != null) {
            for (int i = 0; i < commands.size(); i++) {
                InterProcessCmdFtResults oneCmd = commands.get(i);
                // Example line: "0. PLAY (id = <uuid>, result = null)". A null entry prints "0.
                // null" instead.
                sb.append(i).append(". ");
                if (oneCmd != null) {
                    sb.append(oneCmd.commandType).append(" (id = ").append(oneCmd.id)
                            .append(", result = ").append(oneCmd.cmdResult).append(')');
                } else {
                    sb.append("null");
                }
                sb.append('\n');
            }
        }
        return sb;
    }

    public String getId() {
        return id;
    }

    public InterProcessCommandType getCommandType() {
        return commandType;
    }

    /**
     * The parameter object; its class depends on the command type, the caller picks it.
     */
    @SuppressWarnings("unchecked")
    public <T> T getCmdParams() {
        // The cast is unchecked because of erasure. A wrong T fails with ClassCastException where
        // the caller assigns the value, not here.
        return (T) cmdParams;
    }

    public InterProcessCommandResult getCmdResult() {
        return cmdResult;
    }

    public void setCmdResult(InterProcessCommandResult cmdResult) {
        this.cmdResult = cmdResult;
    }

    public String getErrorWhenCmdResultIsNotDone() {
        return errorWhenCmdResultIsNotDone;
    }

    public void setErrorWhenCmdResultIsNotDone(String errorWhenCmdResultIsNotDone) {
        this.errorWhenCmdResultIsNotDone = errorWhenCmdResultIsNotDone;
    }

    public InterProcessCmdStateFtTime getCmdStateFtTime() {
        return cmdStateFtTime;
    }

    public void setCmdStateFtTime(InterProcessCmdStateFtTime cmdStateFtTime) {
        this.cmdStateFtTime = cmdStateFtTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InterProcessCmdFtResults that = (InterProcessCmdFtResults) o;
        // Two commands are equal only if their parameter objects are equal by their own equals, so
        // param classes need value equality for this to hold.
        return Objects.equals(id, that.id)
                && commandType == that.commandType
                && Objects.equals(cmdParams, that.cmdParams)
                && cmdResult == that.cmdResult
                && Objects.equals(errorWhenCmdResultIsNotDone, that.errorWhenCmdResultIsNotDone)
                && Objects.equals(cmdStateFtTime, that.cmdStateFtTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, commandType, cmdParams, cmdResult, errorWhenCmdResultIsNotDone, cmdStateFtTime);
    }

    @Override
    public String toString() {
        // Leaves out params, error text and state to keep log lines short.
        return TAG + "{" + commandType + ", id = " + id + ", result = " + cmdResult + "}";
    }

    /**
     * Reads a command with the mapper that parses it; cmdParams is read as the class that belongs
     * to commandType, whatever the order of the properties.
     */
    static class Deserializer extends StdDeserializer<InterProcessCmdFtResults> {
        private static final long serialVersionUID = 1L;

        Deserializer() {
            super(InterProcessCmdFtResults.class);
        }

        @Override
        public InterProcessCmdFtResults deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            // The codec is the mapper doing the parse. Reading the whole object into a tree first
            // means commandType is known before cmdParams, whatever order the keys arrive in.
            ObjectCodec codec = p.getCodec();
            JsonNode node = codec.readTree(p);
            InterProcessCmdFtResults result = new InterProcessCmdFtResults();
            result.id = readValue(codec, node, "id", String.class);
            result.commandType = readValue(codec, node, "commandType", InterProcessCommandType.class);
            result.cmdResult = readValue(codec, node, "cmdResult", InterProcessCommandResult.class);
            result.errorWhenCmdResultIsNotDone = readValue(codec, node, "errorWhenCmdResultIsNotDone", String.class);
            result.cmdStateFtTime = readValue(codec, node, "cmdStateFtTime", InterProcessCmdStateFtTime.class);
            // With a null commandType, or a type that has no entry in the map, cmdParams stays
            // null even when the JSON holds one.
            Class<?> paramClass = result.commandType != null ? PARAM_CLASS_BY_TYPE.get(result.commandType) : null;
            if (paramClass != null) {
                result.cmdParams = readValue(codec, node, "cmdParams", paramClass);
            }
            return result;
        }

        private static <V> V readValue(ObjectCodec codec, JsonNode node, String key, Class<V> valueClass)
                throws IOException {
            JsonNode valueNode = node.get(key);
            // A missing key and an explicit JSON null both give null, so an absent cmdResult reads
            // the same as "cmdResult":null.
            if (valueNode == null || valueNode.isNull()) {
                return null;
            }
            // The same codec converts nested values, so parameter classes are read with the same
            // mapper settings as the command.
            return codec.treeToValue(valueNode, valueClass);
        }
    }
}
