/*
 * Round-trip tests of the command, state and options JSON. Lists built with
 * InterProcessCmdFtResultsFactory are written with convertCommandsToJsonObject, read back with
 * convertJsonObjectToCommands and compared by equals, which also checks that the typed parameter
 * objects come back. The tests share one mapper and the factory singleton. Only the dev-mode test
 * sets Provider's wrapper, and it stays set for any later test in the same JVM.
 */
package com.fm.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.enums.InterProcessCommandResult;
import com.fm.core.enums.InterProcessCommandType;
import com.fm.core.enums.SoundVolTrackType;
import com.fm.jsonlib.JSONObject;
import com.fm.libcore4all.core.AppLoggerSystemOut;
import com.fm.libcore4all.utils.JacksonMapper;
import com.fm.spproc.desktop.provider.AppWrapper;
import com.fm.spproc.desktop.provider.HumanCmdChecker;
import com.fm.spproc.desktop.provider.Provider;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The JSON between the player and the server, as CmdByServerHandler and CmdsExchangeQueueProvider use it. */
class CommandJsonTest {

    /**
     * The same configured mapper is passed to every conversion, so writing and reading use
     * identical settings.
     */
    private final ObjectMapper mapper = JacksonMapper.createJacksonMapper();
    private final InterProcessCmdFtResultsFactory factory = InterProcessCmdFtResultsFactory.getInstance();

    @Test
    void everyCommandTheServerSendsSurvivesTheRoundTripWithTypedParameters() throws Throwable {
        SoundOptions options = new SoundOptions();
        options.setVolumeOrders(40);
        PrepareParams prepare = new PrepareParams();
        prepare.url = "file:///tmp/a.wav";
        prepare.positionMsec = 1500;
        prepare.soundVolTrackType = SoundVolTrackType.ORDERS;
        prepare.currentTrack = TotalMainQTrack.createInstanceForTest();
        MainViewPlayerInfo info = new MainViewPlayerInfo(TotalMainQTrack.createInstanceForTest());

        // Wrapped in an ArrayList because List.of is immutable and the loop below appends to it.
        List<InterProcessCmdFtResults> commands = new ArrayList<>(List.of(
                factory.createCommandWOParams(InterProcessCommandType.LETS_DIE),
                factory.createPrepareNextTrackFtPauseCommand(prepare, 0.5f, false, null, null),
                factory.createPlayCommand(300),
                factory.createSetSoundVolumeCommand(0.7f),
                factory.createSeekMsCommand(2000),
                factory.createSetMuteCommand(true),
                factory.createFadeInCommand(new AppLoggerSystemOut(), 10, 1000, 0.2f),
                factory.createFadeOutCommand(new AppLoggerSystemOut(), 10, 1000, 0.1f),
                factory.createSetSoundCacheProviderOptsCommand(options),
                factory.createSetSoundCacheProviderOptsWoApplyCommand(options),
                factory.createUpdatePlayerPositionCommand(1000, 5000),
                factory.createUpdatePlayerInfoCommand(info),
                factory.createUpdateNextTrackCommand(TotalMainQTrack.createInstanceForTest()),
                factory.createSetCoordsXYCommand(new com.fm.libcore4all.core.PointFM(10, 20)),
                factory.createFadeInOpacityCommand(new AppLoggerSystemOut(), 10, 1000, 0f),
                factory.createFadeOutOpacityCommand(new AppLoggerSystemOut(), 10, 1000, 0.3f),
                factory.createSetVisibilityCommand(true)));
        // Adds 8 parameterless types: 17 above + 8 here + 2 raw entries = 27, the count asserted
        // below, so every entry must carry its own type.
        for (InterProcessCommandType type : EnumSet.of(InterProcessCommandType.PAUSE, InterProcessCommandType.STOP,
                InterProcessCommandType.CANCEL_FADE_ANIMATORS, InterProcessCommandType.GET_CURRENT_STATE,
                InterProcessCommandType.TO_FRONT, InterProcessCommandType.TO_BACK,
                InterProcessCommandType.SHOW_VIDEO_PLAYER_FT_HIDE_BG_IMAGE,
                InterProcessCommandType.HIDE_VIDEO_PLAYER_FT_SHOW_BG_IMAGE)) {
            commands.add(factory.createCommandWOParams(type));
        }
        // two window commands arrive as plain JSON, as the server writes them
        JSONObject json = InterProcessCmdFtResults.convertCommandsToJsonObject(mapper, commands);
        // Appended after the factory commands, so they are the last two elements read back; the
        // whole object is then reparsed from its text before reading.
        json.getJSONArray(InterProcessCmdFtResults.KEY_COMMANDS)
                .put(new org.json.JSONObject("{\"commandType\":\"SET_ICONIFIED\",\"cmdParams\":{\"iconified\":true}}"))
                .put(new org.json.JSONObject("{\"commandType\":\"SET_SIZES\",\"cmdParams\":{\"width\":800,\"height\":600}}"));

        List<InterProcessCmdFtResults> read = InterProcessCmdFtResults.convertJsonObjectToCommands(mapper, new JSONObject(json.toString()));
        // subList limits the comparison to the factory-built commands, since the two raw entries
        // have no counterpart in commands.
        assertEquals(commands, read.subList(0, commands.size()));
        Set<InterProcessCommandType> types = EnumSet.noneOf(InterProcessCommandType.class);
        read.forEach(c -> types.add(c.getCommandType()));
        assertEquals(27, types.size(), "every command type the server sends");

        // Index 1 is the prepare command and index 8 below is the SetSoundCacheProviderOpts one;
        // both positions follow the List.of order.
        PlayNextUrlCmdParam playNext = read.get(1).getCmdParams();
        assertEquals(1500, playNext.getPrepareParams().positionMsec);
        assertEquals(SoundVolTrackType.ORDERS, playNext.getPrepareParams().soundVolTrackType);
        SetSoundCacheProviderOptsCmdParam opts = read.get(8).getCmdParams();
        assertEquals(options, opts.getSoundOptions());
        // The last two elements are the raw SET_ICONIFIED and SET_SIZES entries, so their
        // parameters must come back as their own classes.
        assertInstanceOf(SetIconifiedCmdParam.class, read.get(read.size() - 2).getCmdParams());
        SetSizesCmdParam sizes = read.get(read.size() - 1).getCmdParams();
        assertEquals(600, sizes.getHeight());

        // and back again: the same commands
        JSONObject again = InterProcessCmdFtResults.convertCommandsToJsonObject(mapper, read);
        // Writing the read list and reading it again must give an equal list, the two raw entries
        // included.
        assertEquals(read, InterProcessCmdFtResults.convertJsonObjectToCommands(mapper, again));
    }

    @Test
    void theDevModeChecksBuildOneCommandOfEachTypeAndReadThemBack() throws Throwable {
        AppWrapper appWrapper = new AppWrapper();
        appWrapper.init1InAnyThread();
        Provider.initWrappers(appWrapper);
        new HumanCmdChecker().testJsonConvertsOfInterProcessCmdFtResults();
        new HumanCmdChecker().testPlayerProcessStateDescrJsonConvert();
    }

    @Test
    void anAnswerWithNoCommandsGivesAnEmptyList() throws Throwable {
        // Both a missing key and an explicit null for the commands array must give an empty list,
        // not null and not an exception.
        assertTrue(InterProcessCmdFtResults.convertJsonObjectToCommands(mapper, new JSONObject("{}")).isEmpty());
        assertTrue(InterProcessCmdFtResults.convertJsonObjectToCommands(mapper, new JSONObject("{\"commandsFtResults\":null}")).isEmpty());
    }

    @Test
    void theStateWithItsResultsRoundTrips() throws Throwable {
        InterProcessCmdFtResults done = factory.createSeekMsCommand(10);
        // A NOT_DONE result carries its error text, and both must survive the state round trip.
        done.setCmdResult(InterProcessCommandResult.NOT_DONE);
        done.setErrorWhenCmdResultIsNotDone("java.lang.IllegalStateException: No media");
        PlayerProcessStateDescr state = new PlayerProcessStateDescr();
        // The second element is a player request; its parameters are read back below as a
        // SeekMsCmdParam with 4000 as the position.
        state.setCommandsFtResults(List.of(done, factory.createSetTrackPositionforServerCommand(4000)));
        JSONObject json = state.convertToJsonObjectAsSafe(new AppLoggerSystemOut(), mapper);
        assertEquals(state, PlayerProcessStateDescr.createByJsonAsSafe(new AppLoggerSystemOut(), mapper, json.toString()));
        // the server reads the player's requests out of the state with the same method
        SeekMsCmdParam seek = InterProcessCmdFtResults.convertJsonObjectToCommands(mapper, json).get(1).getCmdParams();
        assertEquals(4000, seek.getPositionMs());
    }

    @Test
    void optionsRoundTripAndABrokenFileGivesNull() throws Throwable {
        // The options come from PlayerHarness with two port numbers; the assertion below expects
        // 1002 in the command URL.
        String text = com.fm.spproc.PlayerHarness.optionsJson(1001, 1002);
        PlayerProcessOptions options = PlayerProcessOptions.createByJsonAsSafe(new AppLoggerSystemOut(), mapper, text);
        assertEquals("http://127.0.0.1:1002/cmds", options.getFullUrlToPostCmdsByServer());
        assertEquals(5000, PlayerProcessOptions.getClientServerTimeoutConnection(options, 1));
        assertEquals(options, PlayerProcessOptions.createByJsonAsSafe(new AppLoggerSystemOut(), mapper,
                options.createJsonByMe(mapper).toString()));
        // Text that is not valid JSON makes createByJsonAsSafe return null instead of throwing.
        assertEquals(null, PlayerProcessOptions.createByJsonAsSafe(new AppLoggerSystemOut(), mapper, "{broken"));
    }
}
