/*
 * Builds a hint bubble, which is a rounded white card holding a text label plus a small arrow, and
 * computes where to place it relative to the main stage's root pane so that it points at a circle
 * button. createInstance constructs the pane, whose constructor runs init to assemble the layout,
 * and then replaces the pane's own stylesheets with the shared hint style class. The arrow sits in
 * a row after a left spacer whose width comes from arrowShift, and the hint type decides whether
 * that row goes above the card with an up arrow or below it with a down arrow.
 * determineCoordinates uses the same arrowShift and arrow width so that the arrow's centre lines
 * up with the button's centre.
 */
package com.fm.spproc.desktop.components.hints;

import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.core.utils.ResourceHelper;
import com.fm.spproc.desktop.components.CircleButton;
import com.fm.spproc.desktop.components.EmptyPaneWithRoundedCorners;
import com.fm.spproc.desktop.components.stages.MainStage;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;
import com.fm.spproc.start.Main;

import javafx.geometry.Bounds;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class HintPane2024 extends AnchorPane {

    private static final String TAG = HintPane2024.class.getName();

    private static final double VBOX_CONT_ANCHOR = 0;
    /**
     * Height of the spacer at the top of the column, counted in getCurrentHeight.
     */
    private static final double EMPTY_PANE_SIZE = 6;

    private static final String ARROW_UP_IMAGE = "app/assets/images/arrowUp.png";
    private static final String ARROW_DOWN_IMAGE = "app/assets/images/arrowDown.png";

    /**
     * Fit box for the arrow image; determineCoordinates also uses this width to centre the arrow.
     */
    private static final double ARROW_IMAGE_VIEW_WIDTH = 10;
    private static final double ARROW_IMAGE_VIEW_HEIGHT = 6;

    private static final double HINT_PANE_WIDTH = 267;
    /**
     * Card height, also counted in getCurrentHeight.
     */
    private static final double HINT_PANE_HEIGHT = 71;
    private static final double HINT_PANE_BACKGROUND_RADIUS = 20;
    private static final double TEXT_TOP_ANCHOR = 16;
    private static final double TEXT_RIGHT_ANCHOR = 42;
    private static final double TEXT_BOTTOM_ANCHOR = 16;
    private static final double TEXT_LEFT_ANCHOR = 16;

    private VBox vBoxOuter = null;
    private AnchorPane whiteAnchorPane = null;
    private ImageView arrowImage = null;
    private Label hintTextLabel;
    private HintType2024 hintType2024;
    private double arrowShift;
    private String hintText;

    /**
     * The pane is fully built by the constructor before styling is applied, and both steps sit
     * behind the visual-thread check.
     */
    public static HintPane2024 createInstance(String hintText, HintType2024 hintType2024, double arrowShift) throws Throwable {
        ThreadType.checkNoVisualThread();
        HintPane2024 hintPane2024 = new HintPane2024(hintText, hintType2024, arrowShift);
        // Drops any stylesheets on this node and relies on the stylesheet registered through
        // StyleController for the root style class added below.
        hintPane2024.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/hintPane2024.css");
        hintPane2024.getStyleClass().add("root-ss-hint-pane2024-sd1");
        return hintPane2024;
    }

    private HintPane2024(String hintText, HintType2024 hintType2024, double arrowShift) throws Throwable {
        super();
        this.hintText = hintText;
        this.hintType2024 = hintType2024;
        this.arrowShift = arrowShift;
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();
        //create and add vBoxOuter (inner container)
        vBoxOuter = createVBoxOuter();
        getChildren().add(vBoxOuter);
        // Zero anchors on all four sides make the column fill this pane.
        getJavaFxUtilsIV().setAnchors(this, vBoxOuter, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    private VBox createVBoxOuter() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-inner-cont1-ss-hint-pane2024-sd1");
        Pane emptyPaneTop = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-ss-hint-pane2024-sd1");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneTop, EMPTY_PANE_SIZE, EMPTY_PANE_SIZE);
        HBox hBoxWithArrow = createHBoxWithArrow();
        whiteAnchorPane = EmptyPaneWithRoundedCorners.createInstance(HINT_PANE_WIDTH, HINT_PANE_HEIGHT, HINT_PANE_BACKGROUND_RADIUS);
        hintTextLabel = getJavaFxUtilsIV().overrideStyle(new Label(hintText), "hint-text-ss-hint-pane2024-sd1");
        whiteAnchorPane.getChildren().add(hintTextLabel);
        getJavaFxUtilsIV().setAnchors(whiteAnchorPane, hintTextLabel, TEXT_TOP_ANCHOR, TEXT_RIGHT_ANCHOR, TEXT_BOTTOM_ANCHOR, TEXT_LEFT_ANCHOR);
        vBox.getChildren().add(emptyPaneTop);
        // Any type other than TOP_SIDED, including NONE, puts the arrow row under the card.
        if (hintType2024 == HintType2024.TOP_SIDED) {
            vBox.getChildren().add(hBoxWithArrow);
            vBox.getChildren().add(whiteAnchorPane);
        } else {
            vBox.getChildren().add(whiteAnchorPane);
            vBox.getChildren().add(hBoxWithArrow);
        }
        return vBox;
    }

    private HBox createHBoxWithArrow() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-ss-hint-pane2024-sd1");
        Pane emptyPaneLeft = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-ss-hint-pane2024-sd1");
        // The spacer is sized from arrowShift, which is what pushes the arrow to the right;
        // getEmptyPaneBeforeArrowWidth returns the same value for positioning.
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneLeft, arrowShift, 0);
        hBox.getChildren().add(emptyPaneLeft);
        arrowImage = createArrowImageView();
        hBox.getChildren().add(arrowImage);
        return hBox;
    }

    private ImageView createArrowImageView() throws Throwable {
        ImageView imageView = new ImageView();
        // Clicks on the arrow pass through to whatever lies beneath it.
        imageView.setMouseTransparent(true);
        // Because the ratio is preserved, the image is scaled to fit inside the 10 by 6 box.
        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);
        imageView.setPickOnBounds(true);
        Image bgImageSource;
        // Chooses the image to match the side picked in createVBoxOuter: an up arrow above the
        // card, a down arrow below it.
        if (hintType2024 == HintType2024.TOP_SIDED) {
            bgImageSource = ResourceHelper.getInstance().getImageFromResourceByPath(ARROW_UP_IMAGE);
        } else {
            bgImageSource = ResourceHelper.getInstance().getImageFromResourceByPath(ARROW_DOWN_IMAGE);
        }
        imageView.setImage(bgImageSource);
        imageView.setFitWidth(ARROW_IMAGE_VIEW_WIDTH);
        imageView.setFitHeight(ARROW_IMAGE_VIEW_HEIGHT);
        return imageView;
    }

    public PointFM determineCoordinates(CircleButton button, boolean topSided) throws Throwable {
        ThreadType.checkNoVisualThread();
        // Converts the button's bounds to screen space and then into the coordinates of the main
        // stage root pane, which is the space of the returned point.
        Bounds buttonBounds =  button.getLayoutBounds();
        Bounds screenBounds = button.localToScreen(buttonBounds);
        Bounds mainStageRootBounds = getMainStage().getMainStageRootPane().screenToLocal(screenBounds);
        PointFM coords = new PointFM(0, 0);
        // Moves left by the spacer and half the arrow, then right by half the button, so the arrow
        // centre meets the button centre; for example, minX 300, button width 40 and arrowShift 74
        // give 300 - 74 - 5 + 20 = 241, and the arrow centre lands at 241 + 74 + 5 = 320.
        coords.setX(mainStageRootBounds.getMinX() - getEmptyPaneBeforeArrowWidth() - getArrowImageViewWidth() / 2 + button.getWidth() / 2);
        if (topSided) {
            // A top-sided hint starts at the button's bottom edge, so its up arrow touches the
            // button.
            coords.setY(mainStageRootBounds.getMinY() + button.getLayoutBounds().getHeight());
        } else {
            // A bottom-sided hint ends at the button's top edge, using the fixed height from
            // getCurrentHeight rather than a measured one.
            coords.setY(mainStageRootBounds.getMinY() - getCurrentHeight());
        }
        return coords;
    }

    public double getArrowImageViewWidth() {
        return ARROW_IMAGE_VIEW_WIDTH;
    }

    public double getEmptyPaneBeforeArrowWidth() {
        return arrowShift;
    }

    public double getCurrentHeight() {
        // Adds the fixed parts, 71 + 6 + 6 = 83, without measuring the node as laid out.
        return HINT_PANE_HEIGHT + EMPTY_PANE_SIZE + ARROW_IMAGE_VIEW_HEIGHT;
    }

    protected MainStage getMainStage() {
        return Main.getMain().getVisualApp().getPrimaryStage();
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
