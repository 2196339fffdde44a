/*
 * Lets the user resize a window by dragging near the right or bottom edge of its root pane. While
 * no button is held, mouse moves set the pane's cursor to an east, south or south-east resize
 * cursor. A press with one of those cursors sets mousePressed and records the window size and
 * pointer screen position. Drags, and a release that counts as a resize, queue RESIZE_NODE events.
 * Their runnables compute the target size from that record plus the pointer's movement, clamp it
 * to minSize, and apply it with setNewSizeForWindowInCycleNew. startResize and
 * actionAfterResizingFinished are empty and are called when a resize begins and after it ends.
 */
package com.fm.spproc.core;

import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.stage.Window;

public class JfxResizeAbility {

    private static final String TAG = JfxResizeAbility.class.getName();
    private static final double DIFF_XY_BY_SIDE_DEFAULT = 40;

    private static final long MAX_TIME_TO_CHANGE_WINDOWS_SIZE_MS_OLD = 5000;
    private static final long MAX_TIME_TO_CHANGE_WINDOWS_SIZE_MS_NEW = 2500;

    private static final PointFM MIN_SIZE_DEFAULT = new PointFM(0, 0);

    /**
     * Shared with JfxMoveAbility, which refuses to move the window while the pane shows any of
     * these cursors.
     */
    public static final List<Cursor> CURSORS_TO_RESIZE = createCursorsToResize();

    private Pane rootPane = null;

    /**
     * Lower bound for the computed width (x) and height (y); the constructor keeps
     * MIN_SIZE_DEFAULT of (0, 0) when given null.
     */
    private PointFM minSize = MIN_SIZE_DEFAULT;

    private double diffXyBySide = DIFF_XY_BY_SIDE_DEFAULT;

    /**
     * True from a press on a resize cursor until release; while set, mouse moves leave the cursor
     * unchanged and drags are acted on.
     */
    private boolean mousePressed = false;

    /**
     * Window size and pointer screen position at the press; null when no press is recorded, and
     * then no resize step is queued.
     */
    private PointFM oldWindowSize = null;
    private PointFM oldMouseCoords = null;

    private EventHandler<MouseEvent> mouseMovedEventHandler;
    private EventHandler<MouseEvent> mousePressedEventHandler;
    private EventHandler<MouseEvent> mouseDraggedEventHandler;
    private EventHandler<MouseEvent> mouseReleasedEventHandler;

    private boolean resizingAbilityWasAdded = false;

    public JfxResizeAbility(Pane rootPaneLoc, PointFM minSizeLoc, double diffXyBySideLoc) {
	rootPane = rootPaneLoc;
	// The handlers are built once here so removeResizingAbility can remove the same instances that
	// addResizingAbility registered.
	initEventHandlers();

	if (minSizeLoc != null) {
	    minSize = minSizeLoc;
	}

	diffXyBySide = diffXyBySideLoc;
    }

    private void initEventHandlers() {
	mouseMovedEventHandler = new EventHandler<MouseEvent>() {

	    @Override
	    public void handle(MouseEvent mouseEvent) {
		try {
		    if (!mousePressed) {

			double rootPaneMaxX = rootPane.getBoundsInParent().getMaxX();
			double mouseEventSceneX = mouseEvent.getSceneX();
			// diffXWest is the pane's maxX in parent bounds minus the pointer's scene X, so it
			// measures distance to the right edge; diffYSouth does the same for the bottom edge.
			double diffXWest = rootPaneMaxX - mouseEventSceneX;

			double rootPaneMaxY = rootPane.getBoundsInParent().getMaxY();
			double mouseEventSceneY = mouseEvent.getSceneY();
			double diffYSouth = rootPaneMaxY - mouseEventSceneY;

			// A hidden cursor (NONE) is left as it is.
			if (rootPane.getCursor() != Cursor.NONE) {
			    Cursor cursor = Cursor.DEFAULT;
			    // Example with diffXyBySide 40 and pane bounds ending at (800, 600): a pointer at
			    // (780, 300) gives E_RESIZE, at (400, 590) S_RESIZE, at (780, 590) SE_RESIZE
			    // because the last check wins, and anywhere else DEFAULT.
			    if (diffXWest < diffXyBySide) {
				cursor = Cursor.E_RESIZE;
			    }

			    if (diffYSouth < diffXyBySide) {
				cursor = Cursor.S_RESIZE;
			    }

			    if (diffXWest < diffXyBySide && diffYSouth < diffXyBySide) {
				cursor = Cursor.SE_RESIZE;
			    }
			    rootPane.setCursor(cursor);
			}
		    }

		} catch (Throwable ex) {
		    getAppLogger().logError(TAG, "", ex);
		}
	    }
	};

	mousePressedEventHandler = new EventHandler<MouseEvent>() {
	    @Override
	    public void handle(MouseEvent mouseEvent) {
		try {
		    if (CURSORS_TO_RESIZE.contains(rootPane.getCursor())) {
			mousePressed = true;

			Window window = getJavaFxUtilsIV().getWindowByComponent(rootPane);
			// Without a window, mousePressed is still set but no record is taken, so drags queue
			// nothing until release clears the flag.
			if (window != null) {
			    oldWindowSize = new PointFM(window.getWidth(), window.getHeight());
			    oldMouseCoords = new PointFM(mouseEvent.getScreenX(), mouseEvent.getScreenY());

			    startResize();
			}

		    }
		} catch (Throwable ex) {
		    getAppLogger().logError(TAG, "", ex);
		}
	    }
	};

	mouseDraggedEventHandler = new EventHandler<MouseEvent>() {
	    @Override
	    public void handle(MouseEvent mouseEvent) {
		// Drags that did not start with a press on a resize cursor, such as a window move, are
		// ignored.
		if (mousePressed) {
		    if (CURSORS_TO_RESIZE.contains(rootPane.getCursor())) {
			addOneMoveEventAsSafe(mouseEvent);
		    }
		}

	    }
	};

	mouseReleasedEventHandler = new EventHandler<MouseEvent>() {
	    @Override
	    public void handle(MouseEvent mouseEvent) {
		Window window = null;

		boolean resized = false;

		try {
		    window = getJavaFxUtilsIV().getWindowByComponent(rootPane);

		    // This is false when there is no press snapshot. The queued steps may not have sized
		    // the window yet, so a pointer moved since the press counts as a resize too.
		    resized = isWindowSizeChanged(window.getWidth(), window.getHeight()) || (oldMouseCoords != null
			    && (mouseEvent.getScreenX() != oldMouseCoords.getX() || mouseEvent.getScreenY() != oldMouseCoords.getY()));

		    if (window != null && resized) {
			addOneMoveEventAsSafe(mouseEvent);
		    }
		} catch (Throwable ex) {
		    getAppLogger().logError(TAG, "", ex);
		} finally {
		    mousePressed = false;

		    oldWindowSize = null;
		    oldMouseCoords = null;

		    // actionAfterResizingFinished runs only after the press state has been cleared, and
		    // only when the release counted as a resize.
		    if (window != null && resized) {
			actionAfterResizingFinished();
		    }
		}

	    }
	};
    }

    protected static List<Cursor> createCursorsToResize() {
	List<Cursor> cursorsToResizeLoc = new ArrayList<>();
	cursorsToResizeLoc.add(Cursor.E_RESIZE);
	cursorsToResizeLoc.add(Cursor.S_RESIZE);
	cursorsToResizeLoc.add(Cursor.SE_RESIZE);

	return cursorsToResizeLoc;
    }

    public void addResizingAbility() {
	// The flag keeps the handlers from being registered twice; removeResizingAbility resets it so
	// they can be added again.
	if (!resizingAbilityWasAdded) {
	    rootPane.addEventHandler(MouseEvent.MOUSE_MOVED, mouseMovedEventHandler);
	    rootPane.addEventHandler(MouseEvent.MOUSE_PRESSED, mousePressedEventHandler);
	    rootPane.addEventHandler(MouseEvent.MOUSE_DRAGGED, mouseDraggedEventHandler);
	    rootPane.addEventHandler(MouseEvent.MOUSE_RELEASED, mouseReleasedEventHandler);

	    resizingAbilityWasAdded = true;
	}

    }

    public void removeResizingAbility() {
	rootPane.removeEventHandler(MouseEvent.MOUSE_MOVED, mouseMovedEventHandler);
	rootPane.removeEventHandler(MouseEvent.MOUSE_PRESSED, mousePressedEventHandler);
	rootPane.removeEventHandler(MouseEvent.MOUSE_DRAGGED, mouseDraggedEventHandler);
	rootPane.removeEventHandler(MouseEvent.MOUSE_RELEASED, mouseReleasedEventHandler);

	resizingAbilityWasAdded = false;
    }

    private boolean isWindowSizeChanged(double newWidth, double newHeight) {

	if (oldWindowSize != null) {
	    return oldWindowSize.getX() != newWidth || oldWindowSize.getY() != newHeight;
	} else {
	    return false;
	}
    }

    public void actionAfterResizingFinished() {
    }

    public void startResize() {
    }

    /**
     * Only a lower bound is applied: old 500, diff -450, min 100 gives 50, which is raised to 100.
     */
    protected double correctNewWidthHeight(double oldValue, double diff, double minValue) {
	double result = oldValue + diff;

	if (result < minValue) {
	    result = minValue;
	}

	return result;
    }

    protected void addOneMoveEventAsSafe(MouseEvent mouseEvent) {

	try {

	    if (oldWindowSize != null && oldMouseCoords != null) {

		// The runnable captures the cloneMe results instead of the fields, because the release
		// handler sets the fields to null, possibly before this step runs.
		PointFM oldWindowSizeCopy = oldWindowSize.cloneMe();
		PointFM oldMouseCoordsCopy = oldMouseCoords.cloneMe();
		PointFM newCoordsCopy = new PointFM(mouseEvent.getScreenX(), mouseEvent.getScreenY());

		RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
		    ThreadType.checkNoVisualThread();

		    // Runs later, so the conditions are checked again here
		    if (isEnableToControlMoving()) {

			// Each step measures from the press, not from the previous step: a record of 800x600
			// at pointer (1000, 700) and an event at (1050, 680) give diff (50, -20) and target
			// 850x580.
			double diffX = newCoordsCopy.getX() - oldMouseCoordsCopy.getX();
			double diffY = newCoordsCopy.getY() - oldMouseCoordsCopy.getY();

			Window window = getJavaFxUtilsIV().getWindowByComponent(rootPane);

			if (window != null) {
			    double oldWidth = oldWindowSizeCopy.getX();
			    double oldHeight = oldWindowSizeCopy.getY();

			    double newWidth = correctNewWidthHeight(oldWidth, diffX, minSize.getX());
			    double newHeight = correctNewWidthHeight(oldHeight, diffY, minSize.getY());

			    setNewSizeForWindowInCycleNew(window, newWidth, newHeight);
			}
		    }
		});

		VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.RESIZE_NODE, runnableAsSafe);
		getVisualUpdaterProvider().addEvent(event);
	    }
	} catch (Throwable ex) {
	    getAppLogger().logError(TAG, "", ex);
	}

    }

    protected void setNewSizeForWindowInCycleNew(Window window, double newWidth, double newHeight) throws Throwable {
	ThreadType.checkNoVisualThread();

	if (window != null) {
	    long startTime = System.currentTimeMillis();

	    boolean exit = false;
	    // Each pass sets the scene root's min, pref and max size, applies CSS and layout, and
	    // waits 200 ms. It then repeats that together with the window width and height, and waits
	    // 200 ms again.
	    while (!exit) {
		// The scene root must be a Region, since the cast happens in the main-thread call.
		Parent sceneRoot = window.getScene().getRoot();
		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
		    getJavaFxUtilsIV().applySizeForMinPrefMax((Region) sceneRoot, newWidth, newHeight);
		    sceneRoot.applyCss();
		    sceneRoot.layout();
		});
		getThreadUtils().safeSleep(200);

		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
		    getJavaFxUtilsIV().applySizeForMinPrefMax((Region) sceneRoot, newWidth, newHeight);
		    sceneRoot.applyCss();
		    sceneRoot.layout();
		    window.setWidth(newWidth);
		    window.setHeight(newHeight);
		});
		getThreadUtils().safeSleep(200);

		// Sizes are compared by integer part, so a width of 850.2 counts as reaching a target of
		// 850.6.
		if ((int) window.getWidth() == (int) newWidth && (int) window.getHeight() == (int) newHeight) {
		    exit = true;
		}

		long endTime = System.currentTimeMillis();
		long diffMs = endTime - startTime;

		// Time is checked after each pass, so with two 200 ms sleeps per pass the loop can run
		// somewhat past 2500 ms before it stops and logs.
		if (diffMs > MAX_TIME_TO_CHANGE_WINDOWS_SIZE_MS_NEW) {
		    exit = true;

		    String message = "OOPS!!! setNewSizeForWindowInCycle: we trying set new sizes for window"
			    + String.format(" in %s ms", diffMs) + ", but unsuccesfully!"
			    + String.format("\n max time to change size = %s ms", MAX_TIME_TO_CHANGE_WINDOWS_SIZE_MS_NEW);
		    getAppLogger().logError(TAG, message, null);
		}

	    }

	}

    }

    /**
     * Same retry loop as the new variant, but each pass first sets the window one pixel larger
     * than the target, then applies CSS, layout and the exact target, with a 5000 ms limit.
     */
    protected void setNewSizeForWindowInCycleOld(Window window, double newWidth, double newHeight) throws Throwable {
	ThreadType.checkNoVisualThread();

	if (window != null) {
	    long startTime = System.currentTimeMillis();

	    boolean exit = false;
	    while (!exit) {

		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
		    window.setWidth(newWidth + 1);
		    window.setHeight(newHeight + 1);

		});
		getThreadUtils().safeSleep(200);

		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
		    window.getScene().getRoot().prefWidth(newWidth);
		    window.getScene().getRoot().prefHeight(newHeight);
		    window.getScene().getRoot().applyCss();
		    window.getScene().getRoot().layout();

		    window.setWidth(newWidth);
		    window.setHeight(newHeight);
		});
		getThreadUtils().safeSleep(200);

		if ((int) window.getWidth() == (int) newWidth && (int) window.getHeight() == (int) newHeight) {
		    exit = true;
		}

		long endTime = System.currentTimeMillis();
		long diffMs = endTime - startTime;

		if (diffMs > MAX_TIME_TO_CHANGE_WINDOWS_SIZE_MS_OLD) {
		    exit = true;

		    String message = "OOPS!!! setNewSizeForWindowInCycle: we trying set new sizes for window"
			    + String.format(" in %s ms", diffMs) + ", but unsuccesfully!"
			    + String.format("\n max time to change size = %s ms", MAX_TIME_TO_CHANGE_WINDOWS_SIZE_MS_OLD);
		    getAppLogger().logError(TAG, message, null);
		}

	    }

	}

    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
	return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    private boolean isEnableToControlMoving() {
	boolean enable = false;

	Window window = getJavaFxUtilsIV().getWindowByComponent(rootPane);

	// Resize steps only need the pane to be in a window, unlike moving, which also checks full
	// screen and cursors.
	if (window == null) {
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
