/*
 * Builds a loading overlay: a progress indicator, a 24 px spacer and a logo pane stacked in a VBox
 * that fills the pane. createInstance must run off the JavaFX thread; it builds the children
 * through init, then applies the stylesheet and the root style class. A handler on the pane
 * consumes every mouse event that reaches it and resets the cursor, so mouse input does not pass
 * beyond the overlay while it is shown.
 */
package com.fm.spproc.desktop.components;

import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class CommonPreloaderPane extends AnchorPane {
    private static final String TAG = CommonPreloaderPane.class.getName();
    private static final double VBOX_MAIN_ANCHOR = 0;

    /**
     * The spinner is fixed at 48 by 48 and the logo pane at 175 by 40.
     */
    private static final PointFM PROGRESS_INDICATOR_SIZE = new PointFM(48.0, 48.0);
    private static final PointFM FM_LOGO_PANE_SIZE = new PointFM(175.0, 40.0);

    private static final double EMPTY_SPACE_BETWEEN_PROGRESS_AND_LOGO_HEIGHT = 24.0;

    private VBox vBoxMain;
    private ProgressIndicator progressIndicator;
    private Label progressTextLabel;
    private Pane fmLogoPane;

    /**
     * Clears this pane's own stylesheets, registers the preloader stylesheet with StyleController
     * and adds the root style class once the children exist.
     */
    public static CommonPreloaderPane createInstance () throws Throwable {
        ThreadType.checkNoVisualThread();

        CommonPreloaderPane commonPreloaderPane = new CommonPreloaderPane();
        commonPreloaderPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/commonPreloaderPane.css");
        commonPreloaderPane.getStyleClass().add("root-pane-common-preloader-pane");

        return commonPreloaderPane;
    }

    private CommonPreloaderPane() throws Throwable {
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        // Anchored at 0 on every side, so the VBox fills the overlay.
        vBoxMain = createVBoxMainFtChilds();
        getChildren().add(vBoxMain);
        getJavaFxUtilsIV().setAnchors(this, vBoxMain,
                VBOX_MAIN_ANCHOR, VBOX_MAIN_ANCHOR, VBOX_MAIN_ANCHOR, VBOX_MAIN_ANCHOR);
    }

    protected VBox createVBoxMainFtChilds() throws Throwable {
        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-common-preloader-pane");

        progressIndicator = createProgressIndicator();
        vBox.getChildren().add(progressIndicator);
        // A spacer 1 px wide and 24 px high separates the spinner from the logo.
        vBox.getChildren().add(createEmptyPane(1.0, EMPTY_SPACE_BETWEEN_PROGRESS_AND_LOGO_HEIGHT));

        fmLogoPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "fm-logo-common-preloader-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(fmLogoPane, FM_LOGO_PANE_SIZE);
        vBox.getChildren().add(fmLogoPane);

        return vBox;
    }

    protected ProgressIndicator createProgressIndicator() throws Throwable {
        ProgressIndicator progressIndicatorLoc = new ProgressIndicator();
        progressIndicatorLoc.getStyleClass().add("progress-indicator-common-preloader-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(progressIndicatorLoc, PROGRESS_INDICATOR_SIZE);

        return progressIndicatorLoc;
    }

    /**
     * Gives the spacer the requested size through applySizeForMinPrefMax and a style class of its
     * own.
     */
    protected Pane createEmptyPane(double width, double height) throws Throwable {
        Pane pane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-grow-pane-common-preloader-pane");
        getJavaFxUtilsIV().applySizeForMinPrefMax(pane, width, height);

        return pane;
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);

        // Handles every mouse event type: each event is consumed, so it goes no further up the
        // scene graph, and the cursor is reset to the default each time.
        addEventHandler(MouseEvent.ANY, new EventHandler<MouseEvent>() {
            @Override public void handle(MouseEvent mouseEvent) {
                mouseEvent.consume();
                setCursor(Cursor.DEFAULT);
            }
        });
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
