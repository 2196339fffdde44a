/*
 * Checks the harness player's command channel end to end. It covers the start-up folder, logs,
 * window and stylesheets, and how posted command lists run and report each result. It also checks
 * how bad input is answered, and that state posts reach the server URL and the commands in the
 * server's answer then run.
 */
package com.fm.spproc.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.spproc.PlayerHarness;

import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The player as the server program runs it: started by Main in a folder with spOptions.json,
 * commanded over HTTP on 127.0.0.1, posting its state to the server's URL.
 */
class PlayerChannelTest {

    @Test
    void startsInItsFolderWithLogsWindowAndWebServer() throws Exception {
        PlayerHarness player = PlayerHarness.get();
        // At least one file must exist in sp.logs under the process folder.
        assertTrue(Files.list(player.folder.resolve("sp.logs")).findAny().isPresent(), "log file under sp.logs/");
        var stage = Main.getMain().getVisualApp().getPrimaryStage();
        assertTrue(!stage.isShowing(), "hidden until the server asks");
        // the window loaded its icon and the stylesheets its panes register
        assertTrue(!stage.getIcons().isEmpty());
        for (String sheet : new String[]{"mainStageRootPane.css", "underTonguePane2024Sd1.css", "colorSliderPane2024Sd1.css"}) {
            assertTrue(stage.getScene().getStylesheets().stream().anyMatch(url -> url.endsWith("/app/styles/" + sheet)), sheet);
        }
        // Reads the first log file found; a missing stylesheet would leave that phrase in it.
        String log = Files.readString(Files.list(player.folder.resolve("sp.logs")).findFirst().get());
        assertTrue(!log.contains("stylesheet not found"), log);
        // The state reports the folder the player was started in.
        assertEquals(player.folder.toString(), player.state().getString("fullPathToProcessFolder"));
    }

    @Test
    void commandsRunInOrderAndAnswerWithTheirResults() throws Exception {
        PlayerHarness player = PlayerHarness.get();
        JSONObject state = player.send(
                PlayerHarness.cmd("SET_SOUND_VOLUME", "{\"soundVolumeFrom0to1\":0.3}"),
                PlayerHarness.cmd("SET_SOUND_VOLUME", "{\"soundVolumeFrom0to1\":0.6}"));
        // A value of 60, not 30, shows that the second command ran after the first.
        assertEquals(60, state.getInt("currSoundVolume"));
        var results = PlayerHarness.commandsOfType(state, "SET_SOUND_VOLUME");
        assertEquals(2, results.size());
        for (JSONObject result : results) {
            // Each of the two results carries its own DONE and ANSWER_GOT.
            assertEquals("DONE", result.getString("cmdResult"));
            assertEquals("ANSWER_GOT", result.getJSONObject("cmdStateFtTime").getString("cmdState"));
        }
    }

    @Test
    void getCurrentStateAnswersTheStateAlone() throws Exception {
        JSONObject state = PlayerHarness.get().state();
        assertEquals("DONE", PlayerHarness.commandsOfType(state, "GET_CURRENT_STATE").get(0).getString("cmdResult"));
        assertTrue(state.has("libVlcState"));
    }

    @Test
    void missingParametersComeBackNotDoneWithTheError() throws Exception {
        // SEEK_MS is sent without its parameters.
        JSONObject state = PlayerHarness.get().send(PlayerHarness.cmd("SEEK_MS"));
        JSONObject result = PlayerHarness.commandsOfType(state, "SEEK_MS").get(0);
        assertEquals("NOT_DONE", result.getString("cmdResult"));
        // The failure comes back inside the command's result, with the exception text, and is not
        // thrown out of the request.
        assertTrue(result.getString("errorWhenCmdResultIsNotDone").contains("NullPointerException"));
    }

    @Test
    void aBodyThatIsNotJsonIsForbidden() throws Exception {
        HttpResponse<String> response = PlayerHarness.get().postRaw("not json");
        // Text that does not parse as JSON gets a 403 with the exception name in the body.
        assertEquals(403, response.statusCode());
        assertTrue(response.body().contains("JSONException"), response.body());
    }

    @Test
    void stateReachesTheServerAndItsAnswerCommandsRun() throws Exception {
        PlayerHarness player = PlayerHarness.get();
        // Emptied so that only a post made after this point is taken.
        player.posted.clear();
        // Set before waiting, so the next state post gets this command list back as the server's
        // answer.
        player.nextAnswer = "{\"commandsFtResults\":[" + PlayerHarness.cmd("SET_SOUND_VOLUME", "{\"soundVolumeFrom0to1\":0.25}") + "]}";
        // the player posts its state every 9 s
        JSONObject posted = player.posted.poll(20, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(posted);
        assertTrue(posted.has("libVlcState"));
        // The answered command runs after the post, so the volume is polled until it reads 25.
        JSONObject state = player.awaitState(s -> s.getInt("currSoundVolume") == 25, 5_000);
        assertEquals(25, state.getInt("currSoundVolume"));
    }
}
