/*
 * Sends one request that shows the window, sets the player info and next track, and sets a
 * position of 100 s out of 200 s. It then reads the bar under the overview on the JavaFX thread:
 * its label texts, pause button, cover image and slider fill. The cover is an 8×8 PNG written into
 * the file-cache folder under images and named after the playlist id pl-np. The finally block
 * hides the window and removes the file and its two folders.
 */
package com.fm.spproc.desktop.components;

import static com.fm.spproc.PlayerHarness.await;
import static com.fm.spproc.PlayerHarness.cmd;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.spproc.PlayerHarness;
import com.fm.spproc.start.Main;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.paint.ImagePattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** UPDATE_PLAYER_INFO, UPDATE_PLAYER_POSITION and UPDATE_NEXT_TRACK on the bar under the overview. */
class NowPlayingTest {

    /**
     * Fixed track id t and playlist id pl-np; the cover file name matches the playlist id.
     */
    static String track(String name, String queue) {
        return "{\"playerTrack\":{\"track\":{\"id\":\"t\",\"name\":\"" + name + "\"},\"playlist\":{\"id\":\"pl-np\",\"name\":\"Evening Jazz\"}},\"queueId\":\"" + queue + "\"}";
    }

    @Test
    void trackInfoPositionAndNextTrackShowOnTheBar() throws Exception {
        PlayerHarness player = PlayerHarness.get();
        // Placed in the file-cache folder the player's options report, so the player can find the
        // cover there.
        File cover = new File(Main.getMain().getPlayerProcessOptions().getFileCacheFolder(), "images/pl-np.png");
        cover.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", cover);
        try {
            player.send(WindowCommandsTest.visible(true),
                    cmd("UPDATE_PLAYER_INFO", "{\"playerInfo\":{\"trackTitle\":\"Song One\",\"artist\":\"Artist A\",\"playlistTitle\":\"Evening Jazz\","
                            + "\"currTotalMainQTrack\":" + track("Song One", "ORDERS_QUEUE") + ",\"isPlaying\":true,\"position\":1000,\"duration\":200000}}"),
                    cmd("UPDATE_NEXT_TRACK", "{\"nextTrack\":" + track("Next Song", "SILENCE_QUEUE") + "}"),
                    cmd("UPDATE_PLAYER_POSITION", "{\"positionMs\":100000,\"durationMs\":200000}"));
            Node bar = WindowCommandsTest.stage().getScene().getRoot().lookup(".root-pane-under-tongue-pane2024-sd1");
            // Waits until the bar is laid out wider than 1000 before reading texts and widths from
            // it.
            assertTrue(await(() -> bar.getScene() != null && bar.getLayoutBounds().getWidth() > 1000, 10_000), "the bar is laid out");
            // texts joins every label with | and wraps the result in |, so the pattern matches
            // whole labels; 01:40 is the 100000 ms position.
            assertTrue(await(() -> texts(bar).matches(".*\\|Song One\\|Artist A .*Evening Jazz\\|01:40\\|.*\\|Next Song\\|.*"), 10_000), () -> texts(bar));
            assertTrue(await(() -> bar.lookup(".pause-button-track-pane-ft-buttons2024-sd1") != null, 5_000), "the pause look while playing");
            // The cover node's fill must be an ImagePattern whose image URL ends with the written
            // file name.
            assertTrue(await(() -> bar.lookupAll("*").stream().anyMatch(n -> n instanceof RoundedPlaylistPicture52Sd1 p
                    && p.getFill() instanceof ImagePattern i && i.getImage().getUrl().endsWith("pl-np.png")), 5_000), "the cover");
            Node slider = bar.lookup(".root-pane-color-slider-pane2024-sd1");
            Node fill = bar.lookup(".blue-anchor-pane-color-slider-pane2024-under-tongue-pane-sd1");
            // 100000 of 200000 is half, so the fill width over the slider width must be 0.5 within
            // 0.02.
            assertTrue(await(() -> Math.abs(fill.getLayoutBounds().getWidth() / slider.getLayoutBounds().getWidth() - 0.5) < 0.02, 5_000), "half the slider");
        } finally {
            player.send(WindowCommandsTest.visible(false));
            // Deleted file first, then images, then the cache folder, because a folder delete
            // succeeds only once the folder is empty.
            cover.delete();
            cover.getParentFile().delete();
            cover.getParentFile().getParentFile().delete();
        }
    }

    /**
     * Texts of every Labeled under the node, in lookupAll order, for example "|Song One|Artist A
     * ...|".
     */
    static String texts(Node node) {
        return node.lookupAll("*").stream().filter(Labeled.class::isInstance).map(n -> ((Labeled) n).getText()).collect(Collectors.joining("|", "|", "|"));
    }
}
