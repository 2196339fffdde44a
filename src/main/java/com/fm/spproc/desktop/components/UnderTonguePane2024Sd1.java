/*
 * Builds the strip shown under the collapsed player. A VBox holds two children: a background
 * layer, and a fixed 1×34 bottom spacer. The background is either a skin image stretched behind
 * the content or a plain CSS style. The content row runs from left to right: spacer, current-track
 * pane, spacer, a growing column with the track pane and its buttons, spacer, next-track pane,
 * spacer, a collapse button, spacer. The public update methods forward player position, player
 * info and the next track to whichever child panes exist. Buttons whose hint type is not NONE get
 * a hint pane that appears after the pointer rests on them for 500 ms. The hint's position is
 * computed by an event queued on the VisualUpdaterProvider.
 */
package com.fm.spproc.desktop.components;

import com.fm.core.Alert;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.TotalMainQTrack;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.platform.wrappers.LocaleStringsBase;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.enums.CircleButtonType;
import com.fm.spproc.core.enums.ImageSourceEnum;
import com.fm.spproc.core.interfaces.CircleButtonAction;
import com.fm.spproc.core.interfaces.IPaneToShowPopup;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.components.hints.HintConstants2024;
import com.fm.spproc.desktop.components.hints.HintPane2024;
import com.fm.spproc.desktop.components.hints.HintType2024;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;
import com.fm.spproc.start.Main;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.PauseTransition;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class UnderTonguePane2024Sd1 extends AnchorPane {

    private static final String TAG = UnderTonguePane2024Sd1.class.getName();

    /**
     * Built in a static initializer, so Main.getMain() and its player options must already be
     * available when this class is first loaded.
     */
    private static final String BG_COLLAPSED_MANAGE_PANE_FROM_SKIN = Main.getMain().getPlayerProcessOptions().getSkinFolder()
            + "/drawable/bg_collapsed_manage_pane.png";
    private static final double VBOX_CONT_ANCHOR = 0.0;
    private static final double EMPTY_PANE_ON_TOP_BOTTOM_HEIGHT = 15.0;
    private static final double EMPTY_PANE_ON_LEFT_RIGHT_WIDTH = 33.0;
    private static final double EMPTY_PANE_AFTER_CURR_PLAYING_WIDTH = 33.0;
    private static final double EMPTY_PANE_BEFORE_TRACK_PANE_FT_BUTTONS_HEIGHT = 17.0;
    private static final double EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON = 7.0;
    /**
     * Hover delay in milliseconds before a button's hint pane is shown.
     */
    private static final double HINT_TIMER_DELAY_MS = 500;

    private static final double EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_SMALL = 8.0;

    private static final double TRACK_PANE_WIDTH_MEDIUM = 300;

    /**
     * Applied as min, pref and max size, so the bottom spacer is always exactly 1 wide and 34
     * high.
     */
    private static final PointFM EMPTY_BOTTOM_PANE_SIZE = new PointFM(1, 34);

    /**
     * Corner radius handed to ResizableCentralPartImage for the background image.
     */
    private static final double ROUND_CORNERS_PX = 16.0;

    private VBox vBoxCont;
    private AnchorPane layerUnderImageFtVBoxGroup;
    /**
     * Assigned in createLayerUnderImageFtVBoxGroup whatever the image source is. repaintMe
     * repaints it whenever it is non-null, even if it was never added to the scene.
     */
    private ResizableCentralPartImage resizableCentralPartImage = null;
    private VBox vBoxGroup;
    private HBox hBoxCont = null;
    private CurrPlayingTrackPaneForCollapsedSd1 currPlayPane;
    private VBox vBoxForTrackPaneFtButtons;
    private TrackPaneFtButtons2024Sd1 trackPaneFtButtons;
    private CurrPlayingTrackPaneForCollapsedSd1 nextPlayPane;
    private CircleButton showCasesOfCollapsingButton;
    private Pane emptyBottomPane;
    protected VideoPane defaultStatePane;
    // ---------------- information --------------
    private CircleButton informationCircleButton;

    public static UnderTonguePane2024Sd1 createInstance(VideoPane defaultStatePane) throws Throwable {

        ThreadType.checkNoVisualThread();

        UnderTonguePane2024Sd1 underTonguePane = new UnderTonguePane2024Sd1(defaultStatePane);
        // Node-level stylesheets are cleared; the CSS file is registered through StyleController,
        // and the root style class is put on this pane.
        underTonguePane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/underTonguePane2024Sd1.css");
        underTonguePane.getStyleClass().add("root-pane-under-tongue-pane2024-sd1");

        return underTonguePane;
    }

    private UnderTonguePane2024Sd1(VideoPane defaultStatePane) throws Throwable {
        init(defaultStatePane);
    }

    protected void init(VideoPane defaultStatePane) throws Throwable {

        ThreadType.checkNoVisualThread();

        // Must be stored before the children are built, because
        // createVBoxForTrackPaneFtButtonsFtChilds passes this field to
        // TrackPaneFtButtons2024Sd1.createInstance; moving this line later would hand it null.
        this.defaultStatePane = defaultStatePane;

        createSettingsForMe();

        vBoxCont = createVBoxContFtChilds();

        getChildren().add(vBoxCont);

        // Zero anchors on all sides make the outer VBox fill this pane.
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    protected VBox createVBoxContFtChilds() throws Throwable {

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-under-tongue-pane2024-sd1");

        layerUnderImageFtVBoxGroup = createLayerUnderImageFtVBoxGroup();
        vBox.getChildren().add(layerUnderImageFtVBoxGroup);

        emptyBottomPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-bottom-pane-under-tongue-pane2024-sd1");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyBottomPane, EMPTY_BOTTOM_PANE_SIZE);
        vBox.getChildren().add(emptyBottomPane);
        return vBox;
    }

    protected javafx.scene.layout.AnchorPane createLayerUnderImageFtVBoxGroup() throws Throwable {

        ThreadType.checkNoVisualThread();

        AnchorPane anchorPane = new AnchorPane();
        // Default style classes are removed so that only the one chosen below, by image source,
        // applies to this layer.
        anchorPane.getStyleClass().clear();

        resizableCentralPartImage = ResizableCentralPartImage.createInstance(getAppLogger(), "",
                BG_COLLAPSED_MANAGE_PANE_FROM_SKIN, ROUND_CORNERS_PX);
        ImageSourceEnum imageSourceEnum = resizableCentralPartImage.getImageSourceEnum();
        // Only an image loaded from the skin folder is placed in the layer, and then with the
        // transparent style class. Any other source leaves the image out and styles the layer with
        // the other class.
        if (imageSourceEnum == ImageSourceEnum.SKIN_FOLDER) {
            // A 1×1 preferred size keeps the image's own size from driving the layer's preferred
            // size; the anchors on the next lines stretch it to the layer.
            resizableCentralPartImage.setPrefSize(1, 1);
            anchorPane.getChildren().add(resizableCentralPartImage);
            getJavaFxUtilsIV().setAnchors(anchorPane, resizableCentralPartImage, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
            anchorPane.getStyleClass().add("layer-anchor-pane-under-tongue-pane2024-transparent-sd1");
        } else {
            anchorPane.getStyleClass().add("layer-anchor-pane-under-tongue-pane2024-sd1");
        }

        // Added after the image, so in this AnchorPane the content group is drawn above the
        // background.
        vBoxGroup = createVboxGroup();
        anchorPane.getChildren().add(vBoxGroup);
        getJavaFxUtilsIV().setAnchors(anchorPane, vBoxGroup, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);

        return anchorPane;
    }

    protected VBox createVboxGroup() throws Throwable {

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-group-under-tongue-pane2024-sd1");

        // Spacers 1 wide and 15 high pad the content row above and below.
        vBox.getChildren().add(createEmptyPane(1d, EMPTY_PANE_ON_TOP_BOTTOM_HEIGHT));

        hBoxCont = createHBoxContFtChilds();
        vBox.getChildren().add(hBoxCont);

        vBox.getChildren().add(createEmptyPane(1d, EMPTY_PANE_ON_TOP_BOTTOM_HEIGHT));

        return vBox;
    }

    protected HBox createHBoxContFtChilds() throws Throwable {

        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-under-tongue-pane2024-sd1");

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_ON_LEFT_RIGHT_WIDTH, 1d));

        // The current-track pane gets the localized "playing now" header and a preferred width of
        // 300.
        currPlayPane = CurrPlayingTrackPaneForCollapsedSd1.createInstance(true);
        currPlayPane.updatePlayingNowHeaderLabelWrapper(getStrings().getString(StringKeyFm.playing_now));
        currPlayPane.setPrefWidth(TRACK_PANE_WIDTH_MEDIUM);
        hBox.getChildren().add(currPlayPane);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_AFTER_CURR_PLAYING_WIDTH, 1d));

        vBoxForTrackPaneFtButtons = createVBoxForTrackPaneFtButtonsFtChilds();
        hBox.getChildren().add(vBoxForTrackPaneFtButtons);
        // Only this middle column has Hgrow ALWAYS, so extra row width goes to the
        // track-and-buttons column while the two track panes stay at their preferred 300.
        HBox.setHgrow(vBoxForTrackPaneFtButtons, Priority.ALWAYS);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_ON_LEFT_RIGHT_WIDTH, 1d));

        nextPlayPane = createNextPlayPane();
        nextPlayPane.setPrefWidth(TRACK_PANE_WIDTH_MEDIUM);
        // Fills the next-track pane with an empty track as a starting state. nextPlayPane must
        // already be assigned here, because updateNextTrack skips a null pane.
        updateNextTrack(new TotalMainQTrack());
        hBox.getChildren().add(nextPlayPane);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_AFTER_CURR_PLAYING_WIDTH, 1d));

        // The button group is a list: an 8-wide spacer followed by the collapse button, added to
        // the row in that order.
        List<Node> buttonsGroup = createButtonsGroup();
        hBox.getChildren().addAll(buttonsGroup);

        hBox.getChildren().add(createEmptyPane(EMPTY_PANE_ON_LEFT_RIGHT_WIDTH, 1d));

        return hBox;
    }

    protected CurrPlayingTrackPaneForCollapsedSd1 createNextPlayPane() throws Throwable {
        CurrPlayingTrackPaneForCollapsedSd1 nextPlayPaneLoc = CurrPlayingTrackPaneForCollapsedSd1.createInstance(false);
        nextPlayPaneLoc.updatePlayingNowHeaderLabelWrapper(getStrings().getString(StringKeyFm.next_track_text));
        return nextPlayPaneLoc;
    }

    protected MainStageRootPane getIMainStageRootPane() {
        return Main.getMain().getVisualApp().getPrimaryStage().getMainStageRootPane();
    }

    private void changeStateSettingsPane(CircleButton button) throws Throwable {
        ThreadType.checkVisualThread();
    }

    public boolean isInformationPaneVisible() {
        return false;
    }

    /**
     * Queues the coordinate update and then shows the hint as a dialog panel on the main stage
     * root pane. Any exception is logged, not rethrown, because this runs from the pause
     * transition's finish handler.
     */
    private void showHintPaneAsSafe(CircleButton button) {
        try {
            updateHintPaneCoordinates(button);
            getIMainStageRootPane().showDialogPanel(button.getHintPane());
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    private void hideHintPane(CircleButton button) {
        getIMainStageRootPane().removeAnyChild(button.getHintPane());
    }

    /**
     * The position is not set here. It is wrapped in a RunnableAsSafe and queued as an
     * updateHintPaneCoordinates event on the VisualUpdaterProvider, which runs it later.
     */
    private void updateHintPaneCoordinates(CircleButton button) throws Throwable {
        RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
            ThreadType.checkNoVisualThread();
            HintPane2024 hintPane = (HintPane2024) button.getHintPane();
            PointFM coords = hintPane.determineCoordinates(button, false);
            hintPane.setLayoutX(coords.getX());
            // Shifts the hint up by 7 px to leave a gap between its arrow and the button; a
            // computed Y of 400 gives a layout Y of 393.
            hintPane.setLayoutY(coords.getY() - EXTRA_SPACE_BETWEEN_HINT_ARROW_AND_BUTTON);
        });
        VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.updateHintPaneCoordinates, runnableAsSafe);
        getVisualUpdaterProvider().addEvent(event);
    }

    protected List<Node> createButtonsGroup() throws Throwable {
        List<Node> group = new ArrayList<>();
        group.add(createEmptyPane(EMPTY_PANE_BETWEEN_BUTTONS_WIDTH_SMALL, 1d));
        // Created with HintType2024.NONE, so this button gets no hint pane or hover handlers. Its
        // click handler ignores the button and event arguments.
        showCasesOfCollapsingButton = createCircleButton(
                CircleButtonType.COLLAPSE_WINDOW_BUTTON_FT_POPUP,
                (btn, event) -> collapseWindowButtonFtPopupClickedProcAsSafe(),
                HintType2024.NONE
        );
        group.add(showCasesOfCollapsingButton);
        return group;
    }

    protected void collapseWindowButtonFtPopupClickedProcAsSafe() {
        // The main stage root pane is wrapped as the popup host, and the collapse-cases popup is
        // shown relative to the collapse button.
        IPaneToShowPopup iPaneToShowPopup = new PaneToShowPopupOfMainWnd(getIMainStageRootPane());
        CasesOfCollapsePane.showCasesOfCollapsePaneAsSafe(iPaneToShowPopup, showCasesOfCollapsingButton, false);
    }

    private CircleButton createCircleButton(CircleButtonType circleButtonType, CircleButtonAction action, HintType2024 hintType) throws Throwable {

        CircleButton button = CircleButton.createInstance(circleButtonType);
        button.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
            // The click is consumed so parent nodes do not also handle it. Any exception from the
            // action is logged rather than propagated out of the event handler.
            e.consume();
            try {
                action.perform(button, e);
            } catch (Throwable ex) {
                getAppLogger().logError(TAG, "", ex);
            }
        });

        // Hint pane, hover timer and enter/exit handlers are set up only when a hint type other
        // than NONE is given.
        if (hintType != HintType2024.NONE) {
            HintPane2024 hintPane = HintPane2024.createInstance(
                    HintConstants2024.getHintText(circleButtonType),
                    hintType,
                    HintConstants2024.getArrowShift(circleButtonType)
            );
            button.setHintPane(hintPane);

            // hint is shown only after the mouse stays over the button for a while
            PauseTransition pauseTransition = new PauseTransition(Duration.millis(HINT_TIMER_DELAY_MS));
            // Entering restarts the timer from zero, and exiting stops it and removes the hint. So
            // a pointer that leaves before 500 ms never sees the hint, and re-entering starts the
            // full delay again.
            button.addEventHandler(MouseEvent.MOUSE_ENTERED, e -> getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> pauseTransition.playFromStart()));
            button.addEventHandler(MouseEvent.MOUSE_EXITED, e -> getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                pauseTransition.stop();
                hideHintPane(button);
            }));

            // Fires only when the pointer has stayed over the button for the whole delay.
            pauseTransition.setOnFinished(event -> {
                showHintPaneAsSafe(button);
            });
        }
        return button;
    }

    protected VBox createVBoxForTrackPaneFtButtonsFtChilds() throws Throwable {

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(),
                "vbox-for-track-pane-ft-buttons-group-under-tongue-pane2024-sd1");

        // A 1×17 spacer pushes the track-and-buttons pane down inside its column.
        vBox.getChildren().add(createEmptyPane(1d, EMPTY_PANE_BEFORE_TRACK_PANE_FT_BUTTONS_HEIGHT));

        trackPaneFtButtons = TrackPaneFtButtons2024Sd1.createInstance(defaultStatePane, true);

        vBox.getChildren().add(trackPaneFtButtons);

        return vBox;
    }

    /**
     * Repaints only the children that have been created; both checks are against null fields.
     */
    public void repaintMe() throws Throwable {

        ThreadType.checkNoVisualThread();

        if (trackPaneFtButtons != null) {
            trackPaneFtButtons.repaintMe();
        }

        if (resizableCentralPartImage != null) {
            resizableCentralPartImage.repaintMe();
        }
    }

    public void updatePlayerPosition(long position, long duration) throws Throwable {

        ThreadType.checkNoVisualThread();

        if (trackPaneFtButtons != null) {
            trackPaneFtButtons.updatePlayerPosition(position, duration);
        }
    }

    /**
     * Current-track info goes to both the current-track pane and the track-and-buttons pane; the
     * next-track pane is fed separately through updateNextTrack.
     */
    public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {

        ThreadType.checkNoVisualThread();

        if (currPlayPane != null) {
            currPlayPane.updatePlayerInfo(playerInfo);
        }
        if (trackPaneFtButtons != null) {
            trackPaneFtButtons.updatePlayerInfo(playerInfo);
        }
    }

    public void updateNextTrack(TotalMainQTrack nextTrack) throws Throwable {

        ThreadType.checkNoVisualThread();

        if (nextPlayPane != null) {
            // The queued track is wrapped in a MainViewPlayerInfo so the next-track pane can reuse
            // the same update path as the current one.
            nextPlayPane.updatePlayerInfo(new MainViewPlayerInfo(nextTrack));
        }
    }

    /**
     * All spacers share one style class. Given both sizes, min, pref and max are fixed, so
     * createEmptyPane(33.0, 1.0) yields a rigid 33-pixel horizontal gap. If either size is null,
     * the pane is left unsized.
     */
    protected Pane createEmptyPane(Double width, Double height) throws Throwable {

        Pane emptyPaneOnTop = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-on-top-bottom-under-tongue-pane2024-sd1");
        if ((width != null) && (height != null)) {
            getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneOnTop, width, height);
        }
        return emptyPaneOnTop;
    }

    public void updateStyleForInformationCircleButton(CircleButtonType circleButtonType) {
        if (informationCircleButton != null) {
            informationCircleButton.applyNewStyle(circleButtonType);
        }
    }

    public void updatePlaceId(String placeTitle) throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    public void updateStatuses(List<MainViewStatusInfo> statuses) throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    public void updateAlerts(List<Alert> alerts) throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    public void updateInformationPaneCoordinates() throws Throwable {
        ThreadType.checkNoVisualThread();
    }

    protected void createSettingsForMe() {

        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    protected static VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIV getJavaFxUtilsIV() {
        return JavaFxUtilsIV.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    protected LocaleStringsBase getStrings() {
        return Provider.getAppWrapper().getStrings();
    }
}
