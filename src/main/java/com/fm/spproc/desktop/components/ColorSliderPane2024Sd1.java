/*
 * Shows a playback position as a horizontal track whose blue fill grows from the left edge, and
 * turns mouse presses, drags and releases into new positions. A transparent pane over the track
 * catches the mouse, and each gesture becomes a task on the visual updater queue. The task
 * computes a new fill width, clamps it, stores the matching value in currValueMs and resizes the
 * fill. Only the release task also sends a set-track-position command through the commands
 * exchange queue. The player pushes positions through updatePlayerPosition, which does nothing
 * while mousePressed is set, so the drag and the player never fight over the fill.
 */
package com.fm.spproc.desktop.components;

import com.fm.core.InterProcessCmdFtResults;
import com.fm.core.InterProcessCmdFtResultsFactory;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.PlayerProcessStateDescr;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.CmdsExchangeQueueProvider;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;

import java.util.Arrays;

import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

public class ColorSliderPane2024Sd1 extends AnchorPane {
    private static final String TAG = ColorSliderPane2024Sd1.class.getName();

    /**
     * Zero on every side, so the scroll pane and the mouse-catching pane both cover the whole
     * slider.
     */
    private static final double SCROLL_PANE_CONT_ANCHOR = 0;

    private static final double CONTAINER_FOR_GREY_BLUE_PANE_FT_RUNNER_LEFT_RIGHT_ANCHOR = 0;
    private static final double BLUE_ANCHOR_PANE_ANCHOR = 0;
    /**
     * The track is held at 4 px high, 16 px below the top and 10 px above the bottom of its
     * container.
     */
    private static final double GRAY_ANCHOR_PANE_HEIGHT_PX = 4;
    private static final double GRAY_PANE_TOP_ANCHOR = 16;
    private static final double GRAY_PANE_BOTTOM_ANCHOR = 10;

    /**
     * Value range in ms. correctCurrValue clamps every stored value into it, and the conversions
     * map minValueMs to x 0 and maxValueMs to the slider's full width.
     */
    private long minValueMs = 0;
    private long maxValueMs = 100;
    /**
     * Last value set by the player or by the mouse, already clamped when stored; read through
     * getCurrValueMs.
     */
    private Model<Long> currValueMs = new Model<>(0L);

    private ScrollPane scrollPaneCont;
    private AnchorPane containerForGreyBluePaneFtRunner;
    private AnchorPane grayAnchorPane;
    /**
     * The fill whose width is the current position in pixels; its min width is read back as the
     * current X coordinate.
     */
    private AnchorPane blueAnchorPane;
    /**
     * Set by a press and cleared by the queued release task, or when queuing that task fails;
     * while it is set, player position updates are dropped.
     */
    private boolean mousePressed = false;
    /**
     * Screen X of the last press or drag, used as the reference point for the next movement delta.
     * It is null between gestures, and then drag and release queue nothing.
     */
    private Double mouseEventScreenXWhenPressedTrue = null;
    /**
     * Picks the alternate style class for the fill.
     */
    private boolean useBlueLineForUnderTonguePane2024 = false;

    private Pane eventCatchPane;

    /**
     * Must be called off the JavaFX thread. Clears this pane's own stylesheets, registers the
     * slider stylesheet with StyleController and adds the root style class after init has built
     * the children.
     */
    public static ColorSliderPane2024Sd1 createInstance ( int minValueMs, int maxValueMs, boolean useBlueLineForUnderTonguePane2024 ) throws Throwable {
        ThreadType.checkNoVisualThread();

        ColorSliderPane2024Sd1 colorSliderPane = new ColorSliderPane2024Sd1(minValueMs, maxValueMs, useBlueLineForUnderTonguePane2024);
        colorSliderPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/colorSliderPane2024Sd1.css");
        colorSliderPane.getStyleClass().add("root-pane-color-slider-pane2024-sd1");

        return colorSliderPane;
    }

    private ColorSliderPane2024Sd1(int minValueMs, int maxValueMs, boolean useBlueLineForUnderTonguePane2024) throws Throwable {
        init(minValueMs, maxValueMs, useBlueLineForUnderTonguePane2024);
    }

    /**
     * Stores the range and the style flag before building the panes, because
     * createGrayAnchorPaneFtChilds reads the flag to choose the fill's style.
     */
    protected void init(int minValueMs, int maxValueMs, boolean useBlueLineForUnderTonguePane2024) throws Throwable {
        ThreadType.checkNoVisualThread();

        this.minValueMs = minValueMs;
        updateMaxValueMs(maxValueMs);
        this.useBlueLineForUnderTonguePane2024 = useBlueLineForUnderTonguePane2024;

        createSettingsForMe();

        scrollPaneCont = getJavaFxUtilsIV().overrideStyle(new ScrollPane(), "scroll-pane-cont-color-slider-pane2024-sd1");
        getChildren().add(scrollPaneCont);
        getJavaFxUtilsIV().setAnchors(this, scrollPaneCont,
                SCROLL_PANE_CONT_ANCHOR, SCROLL_PANE_CONT_ANCHOR, SCROLL_PANE_CONT_ANCHOR, SCROLL_PANE_CONT_ANCHOR);

        containerForGreyBluePaneFtRunner = createContainerForGreyBluePaneFtRunnerFtChilds();
        scrollPaneCont.setContent(containerForGreyBluePaneFtRunner);

        // Added after the scroll pane, so it is drawn above the track and receives the mouse
        // events first.
        eventCatchPane = createEventCatchPane();
        getChildren().add(eventCatchPane);
        getJavaFxUtilsIV().setAnchors(this, eventCatchPane,
                SCROLL_PANE_CONT_ANCHOR, SCROLL_PANE_CONT_ANCHOR, SCROLL_PANE_CONT_ANCHOR, SCROLL_PANE_CONT_ANCHOR);
    }

    /**
     * Clamps the value, stores it and moves the fill. For example, with a range of 0..200000 ms on
     * a 400 px slider, 50000 gives x 100; the x is truncated to whole pixels.
     */
    public void setNewCurrValue (long newCurrValue) {
        long newCurrValueCorrected = correctCurrValue(newCurrValue);

        currValueMs.setObject(newCurrValueCorrected);
        double newX = convertPercentsToCoordX(newCurrValueCorrected);
        setVisualElementsByNewX(newX);
    }

    /**
     * Collapses the fill to zero width without touching currValueMs.
     */
    public void setVisualElementsToZeroBeforeRepaint () {
        setVisualElementsByNewX(0);
    }

    /**
     * Sets min, pref and max width together, so layout cannot stretch or shrink the fill. The
     * resize goes through publishInMainThreadAsSafeWithWaiting because callers run off the JavaFX
     * thread.
     */
    protected void setVisualElementsByNewX (double newX) {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting( () -> {
            blueAnchorPane.setMinWidth(newX);
            blueAnchorPane.setPrefWidth(newX);
            blueAnchorPane.setMaxWidth(newX);
        });
    }

    /**
     * Returns 0 before the fill exists; otherwise returns the min width, which
     * setVisualElementsByNewX keeps equal to pref and max.
     */
    protected double getBlueAnchorPaneWidthAsXCoord () {
        double result = 0;
        if (blueAnchorPane != null) {
            result = blueAnchorPane.getMinWidth();
        }
        return result;
    }

    /**
     * Used by the press and drag tasks: only the local value and the fill change, and nothing
     * reaches the player until release.
     */
    private void setNewCurrValueByCoordXWhenMousePressedOrDragged(double newX) throws Throwable {
        ThreadType.checkNoVisualThread();

        // The fill is drawn at newX while the stored value is clamped and truncated. newX is
        // already limited to the track by determineNewXCoordForCircleRunnerFtLabel.
        long newCurrValue = convertCoordXToPercents(newX);
        long currValueMsLoc = correctCurrValue(newCurrValue);

        currValueMs.setObject(currValueMsLoc);
        setVisualElementsByNewX(newX);
    }

    /**
     * Release path: the fill is not resized here. The clamped value goes out as one
     * set-track-position command, attached to the state descriptor from
     * getPlayerProcessStateDescrCloned and queued for the player process.
     */
    private void setNewCurrValueByCoordXWhenMouseReleased(double newX) throws Throwable {
        ThreadType.checkNoVisualThread();

        long newCurrValue = convertCoordXToPercents(newX);
        long currValueMsLoc = correctCurrValue(newCurrValue);

        PlayerProcessStateDescr playerProcessStateDescrCloned = getVlcVideoPlayer().getPlayerProcessStateDescrCloned();

        InterProcessCmdFtResults command =
                getInterProcessCmdFtResultsFactory().createSetTrackPositionforServerCommand(currValueMsLoc);

        playerProcessStateDescrCloned.setCommandsFtResults(Arrays.asList(command));

        getCmdsExchangeQueueProvider().addEvent(playerProcessStateDescrCloned);
    }

    protected CmdsExchangeQueueProvider getCmdsExchangeQueueProvider() {
        return CmdsExchangeQueueProvider.getInstance();
    }

    protected InterProcessCmdFtResultsFactory getInterProcessCmdFtResultsFactory() {
        return InterProcessCmdFtResultsFactory.getInstance();
    }

    protected VlcVideoPlayer getVlcVideoPlayer () {
        return VlcVideoPlayer.getInstance();
    }

    /**
     * Clamps into [minValueMs, maxValueMs]: with 0..100, -5 gives 0 and 150 gives 100. The max
     * check runs last, so if min exceeded max the result would be max.
     */
    protected long correctCurrValue ( long newCurrValue ) {
        long result = newCurrValue;

        if (result < minValueMs) {
            result = minValueMs;
        }

        if (result > maxValueMs) {
            result = maxValueMs;
        }

        return result;
    }

    private boolean isRewindAllowed() {
        return true;
    }

    protected Pane createEventCatchPane() throws Throwable {
        Pane result = getJavaFxUtilsIV().overrideStyle(new Pane(), "event-catch-pane-color-slider-pane2024-sd1");

        result.addEventHandler(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                if (isRewindAllowed()) {
                    mousePressed = true;
                    // The press point becomes the reference for the first drag; the queued press
                    // task moves the fill's end under the pointer.
                    mouseEventScreenXWhenPressedTrue = mouseEvent.getScreenX();

                    addOneMoveEventWhenPressedAsSafe(mouseEventScreenXWhenPressedTrue);
                }
                mouseEvent.consume();
            }
        });

        result.addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // The finally block always clears the press point, so later drags are ignored until
                // the next press. The pressed state is cleared by the queued release task, so player
                // updates queued before it do not move the fill under the drop point.
                try {
                    if (isRewindAllowed()) {
                        addOneMoveEventWhenReleasedAsSafe(mouseEvent);
                    }
                } catch (Throwable ex) {
                    getAppLogger().logError(TAG, "", ex);
                } finally {
                    mouseEventScreenXWhenPressedTrue = null;
                    mouseEvent.consume();
                }
            }
        });

        result.addEventHandler(MouseEvent.MOUSE_DRAGGED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // Drags before a press are ignored. After queuing, the stored X moves to this
                // event, so the next drag measures only its own movement.
                if (isRewindAllowed() && mousePressed) {
                    addOneMoveEventWhenDraggedAsSafe(mouseEvent);
                    mouseEventScreenXWhenPressedTrue = mouseEvent.getScreenX();
                }
                mouseEvent.consume();
            }
        });

        // The click that follows a release is consumed too, so the overview under it does not act.
        result.addEventHandler(MouseEvent.MOUSE_CLICKED, MouseEvent::consume);

        return  result;
    }

    /**
     * The event is copied and the press point is captured as a local double before queuing. The
     * task runs later, after the release handler's finally has already set the field to null. The
     * task adds the movement since the last drag to the current fill width, sends the position,
     * and clears mousePressed in its finally even if sending fails.
     */
    protected void addOneMoveEventWhenReleasedAsSafe (MouseEvent mouseEvent) {
        try {
            if (mouseEvent != null && mouseEventScreenXWhenPressedTrue != null) {
                MouseEvent mouseEventCopy = mouseEvent.copyFor(mouseEvent.getSource(), mouseEvent.getTarget());
                double mouseEventScreenXWhenPressedTrueCopy = mouseEventScreenXWhenPressedTrue;
                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
                    ThreadType.checkNoVisualThread();
                    double diffX = mouseEventCopy.getScreenX() - mouseEventScreenXWhenPressedTrueCopy;
                    double oldX = getBlueAnchorPaneWidthAsXCoord();
                    double newX = determineNewXCoordForCircleRunnerFtLabel(oldX, diffX);
                    try {
                        setNewCurrValueByCoordXWhenMouseReleased(newX);
                    } finally {
                        mousePressed = false;
                    }
                });

                final VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.colorSliderPane_mouseReleased, runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);
            }
        } catch (Throwable ex) {
            // If queuing fails, mousePressed is cleared here so that player updates are not
            // blocked from then on.
            mousePressed = false;
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Uses the same capture as on release. The delta since the previous drag event is added to the
     * fill width read when the task runs: a 100 px fill dragged from screen x 500 to 530 becomes
     * 130 px.
     */
    protected void addOneMoveEventWhenDraggedAsSafe (MouseEvent mouseEvent) {
        try {
            if (mouseEvent != null && mouseEventScreenXWhenPressedTrue != null) {
                MouseEvent mouseEventCopy = mouseEvent.copyFor(mouseEvent.getSource(), mouseEvent.getTarget());
                double mouseEventScreenXWhenPressedTrueCopy = mouseEventScreenXWhenPressedTrue;
                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
                    ThreadType.checkNoVisualThread();
                    double diffX = mouseEventCopy.getScreenX() - mouseEventScreenXWhenPressedTrueCopy;
                    double oldX = getBlueAnchorPaneWidthAsXCoord();
                    double newX = determineNewXCoordForCircleRunnerFtLabel(oldX, diffX);
                    setNewCurrValueByCoordXWhenMousePressedOrDragged(newX);
                });

                final VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.colorSliderPane_mouseDragged, runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Unlike a drag, the delta is taken against the fill's right end in screen coordinates, so the
     * fill jumps to where the user pressed. A press at screen 700, with the fill end at screen 620
     * and a width of 100, gives 180.
     */
    protected void addOneMoveEventWhenPressedAsSafe (Double mouseEventScreenXWhenPressedTrueLoc) {
        try {
            if (mouseEventScreenXWhenPressedTrueLoc != null) {
                double mouseEventScreenXWhenPressedTrueCopy = mouseEventScreenXWhenPressedTrueLoc;
                RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
                    ThreadType.checkNoVisualThread();
                    double oldX = getBlueAnchorPaneWidthAsXCoord();
                    Point2D screenCoordiantes = blueAnchorPane.localToScreen(oldX, 0);
                    double oldXInScreenCoords =  screenCoordiantes.getX();
                    double diffX = mouseEventScreenXWhenPressedTrueCopy - oldXInScreenCoords;
                    double newX = determineNewXCoordForCircleRunnerFtLabel(oldX, diffX);
                    setNewCurrValueByCoordXWhenMousePressedOrDragged(newX);
                });

                final VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.colorSliderPane_mousePressed, runnableAsSafe);
                getVisualUpdaterProvider().addEvent(event);
            }
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Full local width of this slider; myWidth is 0, so the fill can span the whole pane.
     */
    protected double determineMaxCoordXForRunner() {
        double maxCoordX = 0;

        double maxWidthParent = getBoundsInLocal().getWidth();
        double myWidth = 0;

        maxCoordX = maxWidthParent - myWidth;

        return maxCoordX;
    }

    /**
     * Maps a value to pixels, truncating toward zero: a range of 0..200000 ms on 400 px gives
     * 0.002 px per ms, so 50000 ms maps to 100.
     */
    protected int convertPercentsToCoordX (long targetCurrValueMs) {
        double maxCoordX = determineMaxCoordXForRunner();
        double oneStepPerPercent = maxCoordX / (maxValueMs - minValueMs);
        double coordX = oneStepPerPercent * (targetCurrValueMs - minValueMs) ;

        return (int) coordX;
    }

    /**
     * Inverse of convertPercentsToCoordX, with the ms result truncated. On the same scale, 100 px
     * gives 50000, and 401 px gives 200500, which callers then clamp.
     */
    protected long convertCoordXToPercents (double coordX) {
        double maxCoordX = determineMaxCoordXForRunner();
        double oneStepPerPercent = maxCoordX / (maxValueMs - minValueMs);
        double percents = minValueMs + (coordX / oneStepPerPercent);

        return (long) percents;
    }

    /**
     * Adds the delta and clamps to 0..full width: an old x of 100 with delta 350 on a 400 px
     * slider gives 400, and with delta -150 gives 0.
     */
    protected double determineNewXCoordForCircleRunnerFtLabel (double oldX, double diffX) {
        double newX = oldX + diffX;
        if (newX < 0) {
            newX = 0;
        }

        double maxCoordX = determineMaxCoordXForRunner();
        if (newX >= maxCoordX) {
            newX = maxCoordX;
        }

        return newX;
    }

    /**
     * Gray track flush left and right, 16 px from the top and 10 px from the bottom, set as the
     * scroll pane's content.
     */
    protected AnchorPane createContainerForGreyBluePaneFtRunnerFtChilds() throws Throwable {
        AnchorPane anchorPane = getJavaFxUtilsIV().overrideStyle(new AnchorPane(), "container-for-grey-blue-pane-ft-runner-color-slider-pane2024-sd1");

        grayAnchorPane = createGrayAnchorPaneFtChilds();
        anchorPane.getChildren().add(grayAnchorPane);
        getJavaFxUtilsIV().setAnchors(anchorPane, grayAnchorPane,
                GRAY_PANE_TOP_ANCHOR, CONTAINER_FOR_GREY_BLUE_PANE_FT_RUNNER_LEFT_RIGHT_ANCHOR, GRAY_PANE_BOTTOM_ANCHOR,
                CONTAINER_FOR_GREY_BLUE_PANE_FT_RUNNER_LEFT_RIGHT_ANCHOR);

        return anchorPane;
    }

    /**
     * The fill sits inside the gray track, anchored with one side left null, so its width comes
     * from setVisualElementsByNewX rather than from the track.
     */
    protected AnchorPane createGrayAnchorPaneFtChilds() throws Throwable {
        AnchorPane anchorPane = createGrayRoad("gray-anchor-pane-color-slider-pane2024-sd1");
        String style = "blue-anchor-pane-color-slider-pane2024-sd1";
        if (useBlueLineForUnderTonguePane2024) {
            style = "blue-anchor-pane-color-slider-pane2024-under-tongue-pane-sd1";
        }
        blueAnchorPane = getJavaFxUtilsIV().overrideStyle(new AnchorPane(), style);
        anchorPane.getChildren().add(blueAnchorPane);
        getJavaFxUtilsIV().setAnchors(anchorPane, blueAnchorPane, BLUE_ANCHOR_PANE_ANCHOR, null, BLUE_ANCHOR_PANE_ANCHOR, BLUE_ANCHOR_PANE_ANCHOR);

        return anchorPane;
    }

    /**
     * Fixes the track height at 4 px by setting min, pref and max to the same value.
     */
    protected AnchorPane createGrayRoad(String styleClass) throws Throwable {
        AnchorPane anchorPane = getJavaFxUtilsIV().overrideStyle(new AnchorPane(), styleClass);
        anchorPane.setMinHeight(GRAY_ANCHOR_PANE_HEIGHT_PX);
        anchorPane.setPrefHeight(GRAY_ANCHOR_PANE_HEIGHT_PX);
        anchorPane.setMaxHeight(GRAY_ANCHOR_PANE_HEIGHT_PX);

        return anchorPane;
    }

    public long getCurrValueMs() {
        return currValueMs.getObject();
    }

    protected void updateMaxValueMs(long maxValueMs) {
        this.maxValueMs = maxValueMs;
    }

    /**
     * Updating max before the position lets a new duration apply in this call's clamp. Position
     * 90000 with an old max of 60000 and a new duration of 120000 keeps 90000.
     */
    public void updatePlayerPosition (long position, long duration) throws  Throwable {
        ThreadType.checkNoVisualThread();

        if (!mousePressed) { //to stop refreshing when dragging
            updateMaxValueMs(duration);
            setNewCurrValue(position);
        }
    }

    /**
     * A null info is ignored.
     */
    public void updatePlayerInfo (MainViewPlayerInfo playerInfo) throws Throwable {
        ThreadType.checkNoVisualThread();

        if (playerInfo != null) {
            updatePlayerPosition(playerInfo.position, playerInfo.duration);
        }
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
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
