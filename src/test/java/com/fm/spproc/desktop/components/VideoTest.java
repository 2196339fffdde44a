/*
 * Drives the running player over its command channel to play a solid red PNG, and polls the video
 * pane's ImageView and its ResizableBackImage background. The steps must run in this order: show
 * the video and play, check that libvlc's frame reaches the view, hide the video and show it
 * again, then seek near the end and wait for the pane to clear itself.
 */
package com.fm.spproc.desktop.components;

import static com.fm.spproc.PlayerHarness.cmd;
import static com.fm.spproc.desktop.components.PlaybackTest.play;
import static com.fm.spproc.desktop.components.PlaybackTest.prepare;
import static com.fm.spproc.desktop.components.PlaybackTest.seek;
import static com.fm.spproc.desktop.components.PlaybackTest.track;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.spproc.PlayerHarness;
import com.fm.spproc.start.Main;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javafx.scene.Node;
import javafx.scene.image.ImageView;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The video libvlc renders, shown in VideoPane through ImageViewVideoSurfaceByAI; the media is a
 * PNG the test writes, which libvlc plays as a 10 s video.
 */
class VideoTest {

    /**
     * Polls the condition for up to 15 s and fails with the given message if it never holds.
     */
    static void await(BooleanSupplier condition, String what) throws Exception {
        assertTrue(PlayerHarness.await(condition::getAsBoolean, 15_000), what);
    }

    @Test
    void videoFramesShowOverTheBackgroundUntilTheTrackEnds() throws Exception {
        PlayerHarness player = PlayerHarness.get();
        Path png = player.folder.resolve("red.png");
        // A 64 by 48 image filled with red, so every pixel of a shown frame should read opaque
        // red.
        BufferedImage red = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        var graphics = red.getGraphics();
        graphics.setColor(java.awt.Color.RED);
        graphics.fillRect(0, 0, 64, 48);
        ImageIO.write(red, "png", png.toFile());

        VideoPane pane = Main.getMain().getVisualApp().getPrimaryStage().getMainStageRootPane().videoPane;
        ImageView video = pane.imageViewForVideo;
        // The pane's first ResizableBackImage child; get(0) throws if the pane holds none.
        Node background = pane.getChildren().filtered(n -> n instanceof ResizableBackImage).get(0);
        BooleanSupplier videoShown = () -> video.isVisible() && !background.isVisible();

        player.send(cmd("SHOW_VIDEO_PLAYER_FT_HIDE_BG_IMAGE"), prepare(track(png.toString()), ""), play(0));
        await(videoShown, "video shown, background hidden");
        // A width of 64 ties the image to this PNG, and the pixel at 32, 24 is its centre, so the
        // view holds the decoded red frame.
        await(() -> video.getImage() != null && video.getImage().getWidth() == 64
                && video.getImage().getPixelReader().getArgb(32, 24) == 0xFFFF0000, "libvlc's frame in the view");

        player.send(cmd("HIDE_VIDEO_PLAYER_FT_SHOW_BG_IMAGE"));
        await(() -> !video.isVisible() && background.isVisible(), "background shown again");

        // Seeking to 9000 ms leaves about a second of the 10 s the image plays for, so the end
        // comes soon after the video shows again.
        player.send(cmd("SHOW_VIDEO_PLAYER_FT_HIDE_BG_IMAGE"), seek(9000));
        await(videoShown, "video shown again");
        // This passes once the video is hidden or the background is back, and the view's image is
        // null.
        await(() -> !videoShown.getAsBoolean() && video.getImage() == null, "hidden and cleared after the end");
    }
}
