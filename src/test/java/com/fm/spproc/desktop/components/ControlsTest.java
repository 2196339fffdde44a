/*
 * Clicks the window's transport buttons, colour slider, overview pane and collapse popup through
 * PlayerHarness. It then checks which commandType values the player puts in the state bodies it
 * posts to the receiver. The class setup shows the window and sets a position of 1 s out of 200 s,
 * so the slider has a duration to map drops onto; teardown hides the window. WindowCommandsTest
 * supplies the stage and the visibility command, and ResizeAndCursorTest reuses root and find.
 */
package com.fm.spproc.desktop.components;

import static com.fm.spproc.PlayerHarness.await;
import static com.fm.spproc.PlayerHarness.click;
import static com.fm.spproc.PlayerHarness.cmd;
import static com.fm.spproc.PlayerHarness.fire;
import static com.fm.spproc.PlayerHarness.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.spproc.PlayerHarness;
import com.fm.spproc.desktop.provider.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The window's controls that ask the server: each posts the command its code builds, inside the player's state. */
class ControlsTest {

    /**
     * Scene root of the player's primary stage.
     */
    static Node root() {
        return WindowCommandsTest.stage().getScene().getRoot();
    }

    /**
     * Runs the CSS lookup on the FX thread and returns the first match, or null.
     */
    static Node find(String selector) throws Exception {
        return onFx(() -> root().lookup(selector));
    }

    /** The commands of every body the player posts within the time. */
    static List<JSONObject> postedWithin(PlayerHarness player, long ms) throws Exception {
        // Always waits the full ms; every body polled leaves posted, and bodies without
        // libVlcState are skipped, so their commands are not counted.
        List<JSONObject> commands = new ArrayList<>();
        long end = System.currentTimeMillis() + ms;
        for (JSONObject body; System.currentTimeMillis() < end; ) {
            if ((body = player.posted.poll(100, TimeUnit.MILLISECONDS)) != null && body.has("libVlcState")) {
                body.getJSONArray("commandsFtResults").forEach(c -> commands.add((JSONObject) c));
            }
        }
        return commands;
    }

    @BeforeAll
    static void show() throws Exception {
        // Both commands go in one request, showing the window before the position is set.
        PlayerHarness.get().send(WindowCommandsTest.visible(true), cmd("UPDATE_PLAYER_POSITION", "{\"positionMs\":1000,\"durationMs\":200000}"));
    }

    @AfterAll
    static void hide() throws Exception {
        PlayerHarness.get().send(WindowCommandsTest.visible(false));
    }

    @Test
    void buttonsSliderAndOverviewClicksReachTheServer() throws Exception {
        PlayerHarness player = PlayerHarness.get();
        // Drops posts left by earlier tests, so only this test's commands are counted.
        player.posted.clear();
        click(find(".root-stack-pane-track-pane-ft-buttons2024-sd1"));
        click(find(".back-button-track-pane-ft-buttons2024-sd1"));
        click(find(".next-button-track-pane-ft-buttons2024-sd1"));
        Node slider = find(".event-catch-pane-color-slider-pane2024-sd1");
        Bounds bounds = onFx(() -> slider.localToScreen(slider.getLayoutBounds()));
        // The drop point is three quarters across the slider; with durationMs 200000 that maps to
        // 150000 ms, the value checked below.
        double x = bounds.getMinX() + bounds.getWidth() * 0.75;
        // a position update queued between the press and the release does not move the drop point
        CountDownLatch hold = new CountDownLatch(1);
        // The latched runnable holds a MOVE_NODE event in the visual updater until after the
        // release, so the position update sent between press and release stays queued behind it.
        Provider.getAppWrapper().getVisualUpdaterProvider().addEvent(
                new VisualUpdaterEvent(VisualUpdaterEventType.MOVE_NODE, new RunnableAsSafe(Provider.getAppLogger(), hold::await)));
        fire(slider, MouseEvent.MOUSE_PRESSED, x, bounds.getCenterY());
        player.send(cmd("UPDATE_PLAYER_POSITION", "{\"positionMs\":1000,\"durationMs\":200000}"));
        fire(slider, MouseEvent.MOUSE_RELEASED, x, bounds.getCenterY());
        hold.countDown();
        // A plain click at the slider centre after the drag; the expected list holds only one
        // SET_TRACK_POSITION_FOR_SERVER.
        click(slider);
        List<String> types = new ArrayList<>();
        long positionMs = -1;
        // Collects commands for 4 s; positionMs keeps the last position sent and stays -1 if none
        // arrives.
        for (JSONObject command : postedWithin(player, 4_000)) {
            types.add(command.getString("commandType"));
            if (command.getString("commandType").equals("SET_TRACK_POSITION_FOR_SERVER")) {
                positionMs = command.getJSONObject("cmdParams").getLong("positionMs");
            }
        }
        // Sorted because the order the commands arrive in is not asserted.
        types.sort(null);
        // the controls' clicks do not reach the overview, whose click asks for the expanded pane
        assertEquals(List.of("NEXT_TRACK_FOR_SERVER", "PLAY_OR_PAUSE_FOR_SERVER", "PREV_TRACK_FOR_SERVER", "SET_TRACK_POSITION_FOR_SERVER"), types);
        // 0.75 × 200000 = 150000, allowing 4000 ms for pixel rounding.
        assertEquals(150_000, positionMs, 4_000);

        click(find(".root-pane-hfcovp2024-sd1"));
        // awaitPostedCommand discards other posts while it waits for this one.
        assertNotNull(player.awaitPostedCommand("OPEN_MANAGE_EXPANDED_PANE", 10_000));
    }

    @Test
    void collapsePopupItemsReachTheServer() throws Exception {
        PlayerHarness player = PlayerHarness.get();
        // Indexed by the item's place in the popup; null means that item posts no command, so the
        // expected list is empty.
        String[] expected = {"OPEN_MANAGE_EXPANDED_PANE", null, "OPEN_LIMITED_FUNC_STAGE", "COLLAPSE_TO_TRAY"};
        // Each pass reopens the popup and picks another item.
        for (int item : new int[] {2, 3, 0, 1}) {
            player.posted.clear();
            click(find(".root-pane-collapse-window-ft-popup"));
            // Waits for all four items to exist before picking one by index.
            assertTrue(await(() -> root().lookupAll(".root-one-item-case-ocp").size() == 4, 10_000));
            click(onFx(() -> new ArrayList<>(root().lookupAll(".root-one-item-case-ocp")).get(item)));
            List<JSONObject> commands = postedWithin(player, 3_000);
            assertEquals(expected[item] == null ? List.of() : List.of(expected[item]), commands.stream().map(c -> c.getString("commandType")).toList());
            // The popup must close after each item is picked, before the next pass clicks it open
            // again.
            assertTrue(await(() -> root().lookup(".root-one-item-case-ocp") == null, 10_000), "the popup closes");
        }
    }
}
