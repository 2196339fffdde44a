/*
 * Shows the window at 1205×800, then drags the bottom-right corner of the edge band with synthetic
 * mouse events. It checks the stage size and the bar's new layout. A second test checks that the
 * band's cursor turns NONE while the mouse rests and DEFAULT once it moves. moveMouse runs before
 * each drag so the cursor is showing when the resize cursor is checked.
 */
package com.fm.spproc.desktop.components;

import static com.fm.spproc.PlayerHarness.await;
import static com.fm.spproc.PlayerHarness.cmd;
import static com.fm.spproc.PlayerHarness.fire;
import static com.fm.spproc.PlayerHarness.onFx;
import static com.fm.spproc.desktop.components.ControlsTest.find;
import static com.fm.spproc.desktop.components.ControlsTest.root;
import static com.fm.spproc.desktop.components.WindowCommandsTest.stage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fm.spproc.PlayerHarness;

import javafx.geometry.Bounds;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The edge band that resizes the window, and the cursor that hides while the mouse rests. */
class ResizeAndCursorTest {

    @BeforeAll
    static void show() throws Exception {
        // 1205×800 is both the start size and the size the shrinking drag must stop at.
        PlayerHarness.get().send(WindowCommandsTest.visible(true), cmd("SET_SIZES", "{\"width\":1205,\"height\":800}"));
    }

    @AfterAll
    static void hide() throws Exception {
        PlayerHarness.get().send(WindowCommandsTest.visible(false));
    }

    /**
     * Looked up again on each call, so it always returns the current node.
     */
    static Node band() {
        return root().lookup(".anchor-pane-cont-for-collapsed-over-view-pane");
    }

    /** Two moves over the overview, more than 500 ms apart, as a person moving the mouse. */
    static void moveMouse() throws Exception {
        Node overview = find(".root-pane-covp2024-sd1");
        Bounds bounds = onFx(() -> overview.localToScreen(overview.getLayoutBounds()));
        fire(overview, MouseEvent.MOUSE_MOVED, bounds.getCenterX(), bounds.getCenterY());
        // The 700 ms gap is longer than the 500 ms the moves need to be apart.
        Thread.sleep(700);
        fire(overview, MouseEvent.MOUSE_MOVED, bounds.getCenterX() + 5, bounds.getCenterY());
        assertTrue(await(() -> band().getCursor() == Cursor.DEFAULT, 5_000), "the cursor shows");
    }

    /** Drags the band's bottom-right corner by the offset. */
    static void dragCorner(double dx, double dy) throws Exception {
        moveMouse();
        Node band = onFx(ResizeAndCursorTest::band);
        Bounds bounds = onFx(() -> band.localToScreen(band.getLayoutBounds()));
        // 10 px in from the bottom-right corner, where the band must report SE_RESIZE before the
        // press.
        double x = bounds.getMaxX() - 10, y = bounds.getMaxY() - 10;
        fire(band, MouseEvent.MOUSE_MOVED, x, y);
        assertEquals(Cursor.SE_RESIZE, band.getCursor());
        fire(band, MouseEvent.MOUSE_PRESSED, x, y);
        fire(band, MouseEvent.MOUSE_DRAGGED, x + dx, y + dy);
        fire(band, MouseEvent.MOUSE_RELEASED, x + dx, y + dy);
    }

    @Test
    void draggingTheEdgeResizesTheWindowNotBelowItsMinimum() throws Exception {
        Node bar = find(".root-pane-under-tongue-pane2024-sd1");
        // +60 and +50: 1205 + 60 = 1265 and 800 + 50 = 850, and the bar then lays out at 1265 − 80
        // = 1185.
        dragCorner(60, 50);
        assertTrue(await(() -> stage().getWidth() == 1265 && stage().getHeight() == 850, 10_000), "larger");
        assertTrue(await(() -> bar.getLayoutBounds().getWidth() == 1265 - 80, 10_000), "the panes lay out again");
        // A drag far below the minimum must leave the window at 1205×800.
        dragCorner(-1000, -1000);
        assertTrue(await(() -> stage().getWidth() == 1205 && stage().getHeight() == 800, 10_000), "the minimum");
    }

    @Test
    void cursorHidesWhileTheMouseRestsAndReturnsWhenItMoves() throws Exception {
        moveMouse();
        // Waits up to 10 s for the hidden cursor; moving again must bring DEFAULT back, which
        // moveMouse checks.
        assertTrue(await(() -> band().getCursor() == Cursor.NONE, 10_000), "hidden after 5 s");
        moveMouse();
    }
}
