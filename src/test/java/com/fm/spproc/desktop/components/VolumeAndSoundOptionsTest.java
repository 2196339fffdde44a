/*
 * Builds JSON commands for the volume, the fades and the sound options, and sends them to a player
 * that is already playing a WAV track. Each send returns a state, and the test reads the resulting
 * volume from it. The volume in the state is a whole percent, so a fraction of 0.1 reads back as
 * 10. Each test stops the track at its end.
 */
package com.fm.spproc.desktop.components;

import static com.fm.spproc.PlayerHarness.cmd;
import static com.fm.spproc.desktop.components.PlaybackTest.is;
import static com.fm.spproc.desktop.components.PlaybackTest.play;
import static com.fm.spproc.desktop.components.PlaybackTest.playing;
import static com.fm.spproc.desktop.components.PlaybackTest.track;
import static com.fm.spproc.desktop.components.PlaybackTest.wav;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.spproc.PlayerHarness;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * SET_MUTE, FADE_IN, FADE_OUT, CANCEL_FADE_ANIMATORS and the sound options, on a playing track
 * (libvlc has a volume only while it plays).
 */
class VolumeAndSoundOptionsTest {

    static String volume(double v) {
        return cmd("SET_SOUND_VOLUME", "{\"soundVolumeFrom0to1\":" + v + "}");
    }

    /**
     * fractionName picks the key for the start fraction (FADE_IN) or the end fraction (FADE_OUT).
     * startMs is a wall-clock time in milliseconds, so a value in the future delays the fade.
     */
    static String fade(String type, long startMs, long durationMs, String fractionName, double fraction) {
        return cmd(type, "{\"systemTimeToFadeStartMs\":" + startMs + ",\"fadeInOutDuration\":" + durationMs
                + ",\"" + fractionName + "\":" + fraction + "}");
    }

    /**
     * apply chooses between the command that also changes the playing volume at once and the one
     * that only stores the options.
     */
    static String options(boolean apply, int general, int orders) {
        return cmd(apply ? "SET_SOUND_CACHE_PROVIDER_OPTS" : "SET_SOUND_CACHE_PROVIDER_OPTS_WO_SOUND_UPDATING",
                "{\"soundOptions\":{\"volumeGeneral\":" + general + ",\"volumeMainSound\":100,\"volumeOrders\":"
                        + orders + ",\"volumeAnnounces\":100}}");
    }

    static int vol(JSONObject state) {
        return state.getInt("currSoundVolume");
    }

    @Test
    void muteIsSetAndUnset() throws Exception {
        PlayerHarness player = playing(track(wav()));
        // libvlc is reached through the private playerFtParam field of the VlcVideoPlayer
        // singleton, so the check reads libvlc's own mute flag rather than the player's state.
        Field field = VlcVideoPlayer.class.getDeclaredField("playerFtParam");
        field.setAccessible(true);
        var vlc = ((VlcAudioPlayerFtParam) field.get(VlcVideoPlayer.getInstance())).getPlayer().audio();
        for (boolean mute : new boolean[]{true, false}) {
            player.send(cmd("SET_MUTE", "{\"mute\":" + mute + "}"));
            assertTrue(PlayerHarness.await(() -> vlc.isMute() == mute, 5_000), "mute = " + mute);
        }
        player.send(cmd("STOP"));
    }

    @Test
    void fadeInWaitsForItsStartRisesToTheFullVolumeAndCancelStopsIt() throws Exception {
        PlayerHarness player = playing(track(wav()));
        long start = System.currentTimeMillis() + 3000;
        // The fade starts 3 s later, so the answer still shows the 10 set just before it.
        assertEquals(10, vol(player.send(volume(0.1), fade("FADE_IN", start, 1000, "startVolumeFrom0to1inPercents", 0.5))));
        assertEquals(100, vol(player.awaitState(s -> vol(s) == 100, 15_000)));
        // The full volume cannot come before the start time plus the 1 s duration.
        assertTrue(System.currentTimeMillis() >= start + 1000);

        player.send(volume(0), fade("FADE_IN", System.currentTimeMillis(), 8000, "startVolumeFrom0to1inPercents", 0));
        Thread.sleep(2000);
        // After 2 s of an 8 s rise from 0, the volume should be part-way. The reading a second
        // later must be the same, so cancelling also stopped the rise.
        int stoppedAt = vol(player.send(cmd("CANCEL_FADE_ANIMATORS")));
        Thread.sleep(1000);
        assertTrue(stoppedAt > 0 && stoppedAt < 100, "" + stoppedAt);
        assertEquals(stoppedAt, vol(player.state()));
        player.send(cmd("STOP"));
    }

    @Test
    void fadeOutFallsToItsEndFractionThenStops() throws Exception {
        PlayerHarness player = playing(track(wav()));
        long start = System.currentTimeMillis() + 1000;
        player.send(volume(1), fade("FADE_OUT", start, 1000, "endVolumeFrom0to1inPercents", 0.2));
        assertTrue(is(player.awaitState(s -> is(s, "Stopped"), 15_000), "Stopped"));
        assertTrue(System.currentTimeMillis() >= start + 1000);
        // libvlc shows no volume while stopped: the same track played again shows it
        player.send(play(0));
        // The fade ended at 0.2 of the full volume, so the replayed track reads 20.
        assertEquals(20, vol(player.awaitState(s -> is(s, "Playing"), 15_000)));
        player.send(cmd("STOP"));
    }

    @Test
    void soundOptionsApplyAtOnceOrOnlyAtTheNextFade() throws Exception {
        PlayerHarness player = playing("{\"url\":\"" + wav() + "\",\"soundVolTrackType\":\"ORDERS\"}");
        try {
            // For an ORDERS track the volume is general times orders: 80 percent of 50 percent
            // gives 40.
            assertEquals(40, vol(player.send(options(true, 80, 50))));
            // The general value of 60 is stored but not applied, so the volume stays at 40.
            assertEquals(40, vol(player.send(options(false, 60, 50))));
            // A fade-in with no duration picks up the stored options: 60 percent of 50 percent
            // gives 30.
            assertEquals(30, vol(player.send(fade("FADE_IN", 0, 0, "startVolumeFrom0to1inPercents", 0))));

            player.send(fade("FADE_IN", System.currentTimeMillis(), 8000, "startVolumeFrom0to1inPercents", 0));
            assertTrue(vol(player.send(options(true, 100, 100))) < 100, "a fade-in in progress is left alone");
            player.send(cmd("CANCEL_FADE_ANIMATORS"));
        } finally {
            // Stores 100 and 100 without applying them, so the stored options are neutral again
            // for whatever plays next.
            player.send(options(false, 100, 100), cmd("STOP"));
        }
    }
}
