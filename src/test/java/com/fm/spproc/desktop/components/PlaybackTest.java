/*
 * Sends prepare, play, pause, seek and stop commands through PlayerHarness, then polls
 * GET_CURRENT_STATE until libVlcState and the position show what libvlc did. All tests play a
 * silent WAV that wav writes once into the shared harness folder. The second test serves that file
 * from a local HTTP server, and also reads a stream from the port named in the stream options. The
 * last test checks that a missing file makes the player post an error state to the receiver.
 */
package com.fm.spproc.desktop.components;

import static com.fm.spproc.PlayerHarness.cmd;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.spproc.PlayerHarness;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * PREPARE_NEXT_TRACK_FT_PAUSE, PLAY, PAUSE, SEEK_MS and STOP through the real libvlc, on a WAV the
 * test writes (8 kHz mono, silent).
 */
class PlaybackTest {

    /**
     * Length of the test WAV, compared with durationByVlcPlayerMs.
     */
    static final long WAV_MS = 20_000;

    static String wav() throws Exception {
        Path file = PlayerHarness.get().folder.resolve("t.wav");
        // Written once per JVM; later calls and other tests reuse the file.
        if (!Files.exists(file)) {
            // 8000 Hz, 16-bit, mono, signed, little-endian: 2 bytes a frame and 16000 bytes a
            // second, so 16 × 20000 = 320000 bytes is 20 s, and the frame count is 320000 / 2 =
            // 160000.
            AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
            // An all-zero PCM buffer plays as silence.
            byte[] pcm = new byte[(int) (16 * WAV_MS)];
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
                    AudioFileFormat.Type.WAVE, file.toFile());
        }
        return file.toString();
    }

    static String track(String url) {
        return "{\"url\":\"" + url + "\"}";
    }

    static String prepare(String prepareParams, String more) {
        // volumeFrom0To1 is always 0.5, which the state reports as currSoundVolume 50; more is
        // appended raw inside cmdParams, so it must be empty or start with a comma.
        return cmd("PREPARE_NEXT_TRACK_FT_PAUSE", "{\"prepareParams\":" + prepareParams + ",\"volumeFrom0To1\":0.5" + more + "}");
    }

    static String play(long delayMs) {
        return cmd("PLAY", "{\"delayBeforePlayMs\":" + delayMs + "}");
    }

    static String seek(long ms) {
        return cmd("SEEK_MS", "{\"positionMs\":" + ms + "}");
    }

    /**
     * Matches the libvlc_ prefix plus the name; for example, is(s, "Playing") holds for
     * libvlc_Playing.
     */
    static boolean is(JSONObject state, String vlcState) {
        return state.getString("libVlcState").equals("libvlc_" + vlcState);
    }

    /** Prepares the given track (prepareParams JSON), plays it and waits until libvlc plays. */
    static PlayerHarness playing(String prepareParams) throws Exception {
        PlayerHarness player = PlayerHarness.get();
        player.send(prepare(prepareParams, ""), play(0));
        assertTrue(is(player.awaitState(s -> is(s, "Playing"), 15_000), "Playing"));
        return player;
    }

    @Test
    void preparedTrackPlaysAfterItsDelayPausesSeeksAndStops() throws Exception {
        PlayerHarness player = PlayerHarness.get();
        JSONObject state = player.send(prepare("{\"url\":\"" + wav() + "\",\"positionMsec\":5000}", ""));
        // The state answered to the prepare already carries the file's 20000 ms duration.
        assertEquals(WAV_MS, state.getLong("durationByVlcPlayerMs"));
        assertTrue(is(player.awaitState(s -> is(s, "Paused"), 5_000), "Paused"), "left paused");

        // With a 2000 ms delay, the state answered to PLAY must not show Playing yet.
        assertTrue(!is(player.send(play(2000)), "Playing"), "waits delayBeforePlayMs");
        state = player.awaitState(s -> is(s, "Playing") && s.getLong("currPositionMs") > 0, 15_000);
        assertTrue(is(state, "Playing"));
        // Playback starts from positionMsec 5000, so the position is at least 5000.
        assertTrue(state.getLong("currPositionMs") >= 5000, "from positionMsec: " + state);
        assertEquals(50, state.getInt("currSoundVolume"), "the prepare volume");

        player.send(cmd("PAUSE"));
        long pausedAt = player.awaitState(s -> is(s, "Paused"), 5_000).getLong("currPositionMs");
        // An unchanged position after 700 ms shows playback is actually paused.
        Thread.sleep(700);
        state = player.state();
        assertTrue(is(state, "Paused"));
        assertEquals(pausedAt, state.getLong("currPositionMs"));

        // Play and seek go in one request; 15000 lies within the 20000 ms file.
        player.send(play(0), seek(15_000));
        state = player.awaitState(s -> s.getLong("currPositionMs") >= 15_000, 10_000);
        assertTrue(state.getLong("currPositionMs") >= 15_000, state.toString());

        player.send(cmd("STOP"));
        assertTrue(is(player.awaitState(s -> is(s, "Stopped"), 5_000), "Stopped"));
    }

    @Test
    void onlineUrlAndStreamingModeOpenThroughTheirOptions() throws Exception {
        PlayerHarness player = PlayerHarness.get();
        Path wav = Path.of(wav());
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/t.wav", exchange -> {
            exchange.sendResponseHeaders(200, Files.size(wav));
            try (var out = exchange.getResponseBody()) {
                Files.copy(wav, out);
            }
        });
        web.start();
        try {
            String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/t.wav";
            // needToPlayOnline makes the player open the http URL; a duration of 20000 shows
            // libvlc read the WAV through it.
            player.send(prepare("{\"url\":\"" + url + "\",\"needToPlayOnline\":true}", ""), play(0));
            JSONObject state = player.awaitState(s -> s.getLong("durationByVlcPlayerMs") == WAV_MS, 15_000);
            assertEquals(WAV_MS, state.getLong("durationByVlcPlayerMs"), "libvlc opened the URL");
            player.send(cmd("STOP"));
        } finally {
            web.stop(0);
        }

        // A free port for libvlc's output; the sout option tells it to serve an ogg stream over
        // http at /s on that port.
        int port = PlayerHarness.freePort();
        player.send(prepare(track(wav()), ",\"streamingMode\":true,\"streamOptions\":\":sout=#std{access=http,mux=ogg,dst=127.0.0.1:"
                + port + "/s}\""), play(0));
        byte[] streamed = new byte[0];
        long end = System.currentTimeMillis() + 15_000;
        // Retries until libvlc's output is listening, sleeping 200 ms after each connection
        // failure; stops after 10000 bytes or 15 s.
        while (streamed.length < 10_000 && System.currentTimeMillis() < end) {
            try (var in = new java.net.URL("http://127.0.0.1:" + port + "/s").openStream()) {
                streamed = in.readNBytes(10_000);
            } catch (java.io.IOException notYet) {
                TimeUnit.MILLISECONDS.sleep(200);
            }
        }
        assertEquals(10_000, streamed.length, "libvlc streams the track out as its options say");
        player.send(cmd("STOP"));
    }

    @Test
    void aTrackThatCannotBePlayedPostsAnErrorState() throws Exception {
        PlayerHarness player = PlayerHarness.get();
        player.posted.clear();
        player.send(prepare(track(player.folder.resolve("missing.wav").toString()), ""), play(0));
        long end = System.currentTimeMillis() + 20_000;
        JSONObject posted = new JSONObject();
        // Polls posts until one names missing.wav and carries the error message; a null poll keeps
        // the previous body, so the asserts below see the last body even after a timeout.
        while (System.currentTimeMillis() < end && !(posted.toString().contains("missing.wav")
                && posted.optString("notifyOnErrorWithErrorMessage").equals("VLC playback error occured."))) {
            posted = Objects.requireNonNullElse(player.posted.poll(200, TimeUnit.MILLISECONDS), posted);
        }
        assertEquals("VLC playback error occured.", posted.optString("notifyOnErrorWithErrorMessage"));
        assertEquals("libvlc_Error", posted.getString("libVlcState"));
    }
}
