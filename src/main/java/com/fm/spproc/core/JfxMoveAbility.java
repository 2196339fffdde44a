/*
 * Lets the user drag a window around by pressing and dragging on its root pane. The press handler
 * records the pointer's screen position. Drag and release each queue a MOVE_NODE event on the
 * visual updater provider. That event's runnable shifts the window by the pointer's movement since
 * the last recorded position, then sets the new position through
 * publishInMainThreadAsSafeWithWaiting. mouseX and mouseY are shared by the press handler and
 * every queued step. Moving is refused while the pane has no window, the window is full screen, or
 * the pane shows one of the resize cursors of JfxResizeAbility.
 */
package com.fm.spproc.core;

import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.interfaces.IWindowForJfxMoveAbility;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;

import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

public class JfxMoveAbility {

    private static final String TAG = JfxMoveAbility.class.getName();

    private IWindowForJfxMoveAbility iMain;

    private Pane rootPane = null;

    /**
     * Each queued step overwrites these, so every step moves the window by the distance since the
     * previous step, not since the press.
     */
    private double mouseX = 0;
    private double mouseY = 0;

    public JfxMoveAbility(IWindowForJfxMoveAbility iMainLoc, Pane rootPaneLoc) {
	iMain = iMainLoc;
	rootPane = rootPaneLoc;
    }

    public void addMovingAbility() {
	rootPane.addEventHandler(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
	    @Override
	    public void handle(MouseEvent mouseEvent) {
		if (isEnableToControlMoving()) {
		    mouseX = mouseEvent.getScreenX();
		    mouseY = mouseEvent.getScreenY();
		}
	    }
	});

	rootPane.addEventHandler(MouseEvent.MOUSE_DRAGGED, new EventHandler<MouseEvent>() {

	    @Override
	    public void handle(MouseEvent mouseEvent) {
		addOneMoveEventAsSafe(mouseEvent);
	    }
	});

	rootPane.addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {

	    @Override
	    public void handle(MouseEvent mouseEvent) {
		// Release queues one more step so the window ends where the pointer was let go.
		addOneMoveEventAsSafe(mouseEvent);
	    }
	});

    }

    protected void addOneMoveEventAsSafe(MouseEvent mouseEvent) {
	try {
	    if (isEnableToControlMoving()) {
		RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
		    ThreadType.checkNoVisualThread();

		    // Runs later, so the conditions are checked again here
		    if (isEnableToControlMoving() && mouseEvent != null) {
			// Example: with the last position (100, 50) and the event at (130, 45), the diff is
			// (30, -5), so a window at (400, 300) goes to (430, 295).
			double diffX = mouseEvent.getScreenX() - mouseX;
			double diffY = mouseEvent.getScreenY() - mouseY;
			mouseX = mouseEvent.getScreenX();
			mouseY = mouseEvent.getScreenY();

			Window window = getJavaFxUtilsIV().getWindowByComponent(rootPane);
			if (window != null) {
			    double oldX = window.getX();
			    double oldY = window.getY();

			    double newX = oldX + diffX;
			    double newY = oldY + diffY;

			    getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
				window.setX(newX);
				window.setY(newY);

				// After the move, CSS and layout of the scene root are applied again in the same
				// main-thread call.
				Scene scene = window.getScene();
				if (scene != null && scene.getRoot() != null) {
				    scene.getRoot().applyCss();
				    scene.getRoot().layout();
				}
			    });
			}
		    }
		});

		VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.MOVE_NODE, runnableAsSafe);
		getVisualUpdaterProvider().addEvent(event);

	    }
	} catch (Throwable ex) {
	    getAppLogger().logError(TAG, "", ex);
	}
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
	return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    private boolean isEnableToControlMoving() {
	boolean enable = false;

	Window window = getJavaFxUtilsIV().getWindowByComponent(rootPane);

	if (window == null) {
	} else if (iMain.isFullScreen()) {
	} else if (JfxResizeAbility.CURSORS_TO_RESIZE.contains(rootPane.getCursor())) {
	} else {
	    enable = true;
	}

	return enable;
    }

    protected static JavaFxUtilsIV getJavaFxUtilsIV() {
	return JavaFxUtilsIV.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
	return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger() {
	return Provider.getAppLogger();
    }

}
