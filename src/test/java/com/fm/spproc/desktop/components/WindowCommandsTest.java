/*
 * Sends window commands to the player and checks the primary MainStage directly: size, position,
 * stacking, visibility, iconified state and opacity fades. It also checks the video surface's
 * display-update flag, which follows visibility. Methods run in name order, so the screen-size
 * check comes first, before any SET_SIZES, and the iconifying test comes last. Most checks run
 * right after send returns; those that depend on a later JavaFX pulse are polled.
 */
package com.fm.spproc.desktop.components;

import static com.fm.spproc.PlayerHarness.await;
import static com.fm.spproc.PlayerHarness.cmd;
import static com.fm.spproc.PlayerHarness.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.spproc.PlayerHarness;
import com.fm.spproc.core.utils.ResourceHelper;
import com.fm.spproc.desktop.components.stages.MainStage;
import com.fm.spproc.start.Main;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The server's commands for the window, through HTTP to the player. Iconifying runs last: without a
 * window manager (Xvfb) the stage stays iconified.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class WindowCommandsTest {

    static MainStage stage() {
        return Main.getMain().getVisualApp().getPrimaryStage();
    }

    static boolean displayUpdates() {
        // Whether the video surface repaints; hiding or iconifying the window turns this off.
        return stage().getMainStageRootPane().videoPane.imageViewVideoSurface.isEnableUpdateDisplay();
    }

    static String visible(boolean visible) {
        return cmd("SET_VISIBILITY_FOR_MAIN_STAGE", "{\"visible\":" + visible + "}");
    }

    @AfterAll
    static void hide() throws Exception {
        // Leaves the player's window hidden at 1205 by 800 once all the tests here have run.
        PlayerHarness.get().send(cmd("SET_SIZES", "{\"width\":1205,\"height\":800}"), visible(false));
    }

    @Test
    void aNewWindowTakesTheScreensSize() throws Exception {
        PlayerHarness.get();
        // Screen is read on the JavaFX thread through onFx.
        Rectangle2D screen = onFx(() -> Screen.getPrimary().getBounds());
        // Compared as lists, so a failure shows both the width and the height.
        assertEquals(List.of(screen.getWidth(), screen.getHeight()), List.of(stage().getWidth(), stage().getHeight()));
    }

    @Test
    void anImageUnderAStartFolderWithASpaceLoads() throws Throwable {
        // in development the start folder's build output is searched before the class path
        Path image = PlayerHarness.get().folder.resolve("build/resources/main/app/with space/a.png");
        // The space in the folder name is what this test exercises; the app icon is copied there
        // because it is a known PNG.
        Files.createDirectories(image.getParent());
        try (InputStream icon = ResourceHelper.getInstance().getResourceAsInputStream(ResourceHelper.IMAGES_ROOT + MainStage.IMAGE_APP_ICO_BIG)) {
            Files.copy(icon, image);
        }
        // A positive width shows that the copied PNG was found and decoded.
        assertTrue(ResourceHelper.getInstance().getImageFromResourceByPath("app/with space/a.png").getWidth() > 0);
    }

    @Test
    void visibilityAndIconifiedStopAndResumeDisplayUpdates() throws Exception {
        PlayerHarness player = PlayerHarness.get();
        player.send(visible(false));
        // Both flags are read straight after send returns, so the hide must have run before the
        // answer came.
        assertTrue(!stage().isShowing() && !displayUpdates());
        player.send(visible(true));
        assertTrue(stage().isShowing() && displayUpdates());
        Thread.sleep(4_000); // the repaint that showing queues turns updates on once more
        player.send(cmd("SET_ICONIFIED", "{\"iconified\":true}"));
        // Iconifying turns the updates off again once that repaint has passed.
        assertTrue(stage().isIconified() && !displayUpdates());
        player.send(cmd("SET_ICONIFIED", "{\"iconified\":false}"));
        assertTrue(displayUpdates());
    }

    @Test
    void sizesCoordsFrontAndBack() throws Exception {
        PlayerHarness player = PlayerHarness.get();
        // The listener adds on the JavaFX thread while the test thread reads, hence a
        // copy-on-write list.
        List<Boolean> onTop = new CopyOnWriteArrayList<>();
        onFx(() -> {
            // Registered on the JavaFX thread before any command is sent, so every change the
            // commands cause is recorded.
            stage().alwaysOnTopProperty().addListener((o, old, now) -> onTop.add(now));
            return null;
        });
        player.send(visible(true), cmd("SET_SIZES", "{\"width\":1300,\"height\":850}"),
                cmd("SET_COORDS_XY", "{\"x\":60,\"y\":40}"), cmd("TO_BACK"), cmd("TO_FRONT"));
        // the window takes its new bounds on a later pulse
        assertTrue(await(() -> List.of(1300.0, 850.0, 60.0, 40.0).equals(List.of(stage().getWidth(), stage().getHeight(), stage().getX(), stage().getY())), 5_000));
        // TO_FRONT keeps the window on top for a moment only
        assertTrue(await(() -> onTop.equals(List.of(true, false)), 5_000), onTop.toString());
    }

    @Test
    void opacityFadesOverTheirDuration() throws Exception {
        PlayerHarness player = PlayerHarness.get();
        player.send(visible(true), cmd("FADE_OUT_OPACITY", "{\"systemTimeToFadeStartMs\":" + System.currentTimeMillis()
                + ",\"fadeInOutDuration\":1500,\"endOpacityFrom0to1\":0.2}"));
        // During the 1.5 s fade from 1.0 down to 0.2, the opacity must be seen between 0.3 and
        // 0.9, so it changes gradually and not in one step.
        assertTrue(await(() -> stage().getOpacity() > 0.3 && stage().getOpacity() < 0.9, 1_500), "part-way");
        assertTrue(await(() -> Math.abs(stage().getOpacity() - 0.2) < 0.01, 5_000));
        player.send(cmd("FADE_IN_OPACITY", "{\"systemTimeToFadeStartMs\":" + System.currentTimeMillis()
                + ",\"fadeInOutDuration\":1500,\"startOpacityFrom0to1\":0.3}"));
        assertTrue(await(() -> stage().getOpacity() > 0.4 && stage().getOpacity() < 0.9, 1_500), "part-way");
        // The fade-in rises from 0.3 to exactly 1.0.
        assertTrue(await(() -> stage().getOpacity() == 1.0, 5_000));
    }
}
