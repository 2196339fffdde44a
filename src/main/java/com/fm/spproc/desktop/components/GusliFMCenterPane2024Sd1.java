/*
 * Builds a fixed-size card of 508 by 352 that shows a header pair and a notice, plus a close
 * button that hides it. The private constructor runs init, which builds the content column, puts
 * it inside an EmptyPaneWithRoundedCorners of the same size with radius 30 and adds that to this
 * pane; createInstance then resets stylesheets and style classes and fixes the size. The column
 * stacks a 16-high spacer, a 476 by 52 close-button row, a 16 spacer, a 193 by 44 pane, a 31
 * spacer, the two header labels, a 16 spacer and the description label.
 */
package com.fm.spproc.desktop.components;

import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.enums.CircleButtonType;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;

import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class GusliFMCenterPane2024Sd1 extends AnchorPane {
    private static final String TAG = GusliFMCenterPane2024Sd1.class.getName();


    /**
     * Shared by this pane and its rounded background so both cover the same 508 by 352 area.
     */
    private static final Double PANE_WIDTH = 508.d;
    private static final Double PANE_HEIGHT = 352.d;

    private static final Double PANE_BACKGROUND_RADIUS = 30.d;

    /**
     * 508 - 32 = 476, so the close-button row is 32 units narrower than the card.
     */
    private static final Double CLOSE_BUTTON_HBOX_AREA_WIDTH = PANE_WIDTH - 32.d;
    private static final Double CLOSE_BUTTON_HBOX_AREA_HEIGHT = 52.d;


    private static final PointFM GUSLI_FM_PANE_SIZE = new PointFM(193.d, 44.d);

    private static final PointFM LONG_VERTICAL_EMPTY_PANE_SIZE = new PointFM(1.d, 31.d);

    private static final PointFM VERTICAL_EMPTY_PANE_SIZE = new PointFM(1.d, 16.d);

    private static final PointFM SHORT_VERTICAL_EMPTY_PANE_SIZE = new PointFM(1.d, 8.d);



    private VBox vBoxCont = null;

    private Label guestChoiceLabel;

    private Label playingNowLabel;

    private Label descriptionLabel;

    private Pane gusliFmPane;

    /**
     * The only way to build the card, since the constructor is private; content already exists
     * when styling and sizing run here.
     */
    public static GusliFMCenterPane2024Sd1 createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();


        GusliFMCenterPane2024Sd1 gusliFMCenterPane = new GusliFMCenterPane2024Sd1();


        gusliFMCenterPane.getStylesheets().clear();

        StyleController.getInstance().addNewStyleClass("/app/styles/gusliFMCenterPane2024Sd1.css");

        gusliFMCenterPane.getStyleClass().clear();

        gusliFMCenterPane.getStyleClass().add("gusli-fm-pane-default2024-sd1");

        getJavaFxUtilsIV().applySizeForMinPrefMax(gusliFMCenterPane, PANE_WIDTH, PANE_HEIGHT);


        return gusliFMCenterPane;
    }


    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        vBoxCont = createVBoxCont1FtChilds();


        // The rounded background owns the content column, and this pane holds only that
        // background.
        EmptyPaneWithRoundedCorners emptyPaneWithRoundedCorners = EmptyPaneWithRoundedCorners.createInstance(PANE_WIDTH, PANE_HEIGHT, PANE_BACKGROUND_RADIUS);

        emptyPaneWithRoundedCorners.getChildren().add(vBoxCont);

        getChildren().add(emptyPaneWithRoundedCorners);

        getJavaFxUtilsIV().setAnchors(this, vBoxCont, 0.0d, 0.0d, 0.0d, 0.0d);
    }


    private GusliFMCenterPane2024Sd1() throws Throwable {
        init();
    }


    /**
     * Wires the cross button to closeWindowButtonClickedProcAsSafe on each mouse click.
     */
    private HBox createHBoxContWithCloseButton() throws Throwable {
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-with-close-button-gusli-fm-pane2024-sd1");

        CircleButton closeWindowButton = CircleButton.createInstance(CircleButtonType.CROSS_BUTTON_WITH_BORDER);

        closeWindowButton.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                closeWindowButtonClickedProcAsSafe();
            }
        });

        hBox.getChildren().add(closeWindowButton);

        return hBox;
    }


    /**
     * Hides the card with setVisible(false) rather than removing it, so the same instance can be
     * shown again; the change goes through publishInMainThreadAsSafeWithWaiting.
     */
    public void closeWindowButtonClickedProcAsSafe() {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> setVisible(false));
    }


    /**
     * The two headers and the description are kept in fields, and gusliFmPane holds a style-only
     * pane of 193 by 44.
     */
    private VBox createVBoxCont1FtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-gusli-fm-pane2024-sd1");

        Pane verticalEmptyPaneTopSided = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-gusli-fm-pane2024");

        getJavaFxUtilsIV().applySizeForMinPrefMax(verticalEmptyPaneTopSided, VERTICAL_EMPTY_PANE_SIZE);

        vBox.getChildren().add(verticalEmptyPaneTopSided);


        HBox hBoxWithCloseButton =  createHBoxContWithCloseButton();

        // Fixes the close-button row at 476 by 52, which sets the vertical position of everything
        // below it.
        getJavaFxUtilsIV().applySizeForMinPrefMax(hBoxWithCloseButton, CLOSE_BUTTON_HBOX_AREA_WIDTH, CLOSE_BUTTON_HBOX_AREA_HEIGHT);


        vBox.getChildren().add(hBoxWithCloseButton);

        Pane verticalEmptyShort = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-gusli-fm-pane2024");

        getJavaFxUtilsIV().applySizeForMinPrefMax(verticalEmptyShort, VERTICAL_EMPTY_PANE_SIZE);

        vBox.getChildren().add(verticalEmptyShort);


        gusliFmPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "blue-gusli-fm-pane2024-sd1");

        getJavaFxUtilsIV().applySizeForMinPrefMax(gusliFmPane, GUSLI_FM_PANE_SIZE);

        vBox.getChildren().add(gusliFmPane);

        Pane verticalEmptyPaneAfterGusliFMImage = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-gusli-fm-pane2024-sd1");

        getJavaFxUtilsIV().applySizeForMinPrefMax(verticalEmptyPaneAfterGusliFMImage, LONG_VERTICAL_EMPTY_PANE_SIZE);

        vBox.getChildren().add(verticalEmptyPaneAfterGusliFMImage);


        // Both headers carry fixed text; nothing shown here changes it after construction.
        playingNowLabel = getJavaFxUtilsIV().overrideStyle(new Label("Сейчас играет"), "playing-now-label-gusli-fm-pane2024-sd1");

        vBox.getChildren().add(playingNowLabel);

        guestChoiceLabel = getJavaFxUtilsIV().overrideStyle(new Label("выбор гостя"), "guest-choice-label-gusli-fm-pane2024-sd1");

        vBox.getChildren().add(guestChoiceLabel);

        Pane verticalEmptyPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-gusli-fm-pane2024-sd1");

        getJavaFxUtilsIV().applySizeForMinPrefMax(verticalEmptyPane, VERTICAL_EMPTY_PANE_SIZE);

        vBox.getChildren().add(verticalEmptyPane);


        String descriptionLabelText = "Перелистывание треков, стоп и пауза\nнедоступны";

        descriptionLabel = getJavaFxUtilsIV().overrideStyle(new Label(descriptionLabelText), "description-label-gusli-fm-pane2024-sd1");

        vBox.getChildren().add(descriptionLabel);



        return vBox;
    }


    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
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
