/*
 * Builds the top header of the collapsed overview screen as an AnchorPane that holds a single
 * HBox. The HBox holds the logo-and-phones pane with the app version label under it on the left, a
 * growing spacer, and the point name and address pane on the right. createInstance runs the
 * private constructor, which calls init to build every child node and store it in a field, and
 * then attaches the style class. Later calls change opacity, the right pane's width limit or its
 * texts. The node changes are handed to publishInMainThreadAsSafeWithWaiting after the
 * ThreadType.checkNoVisualThread check has run.
 */
package com.fm.spproc.desktop.components;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class HeaderForCollapsedOverViewPane2024Sd1 extends AnchorPane {
    //================================================================================================================//
    //                                                  CONSTANTS                                                     //
    //================================================================================================================//
    private static final String TAG = HeaderForCollapsedOverViewPane2024Sd1.class.getName();
    /** отступы для вместилища, которое будет содержать все дочерние элементы верхней панели - HBox - контейнер */
    private static final double HBOX_CONT_ANCHOR = 0.0;
    //прозрачность, когда показывается панель плеера
    private static final double OPACITY_WHEN_VIDEO_PLAYER_IS_VISIBLE = 0.5;
    //прозрачность, когда панель плеера не показывается
    private static final double OPACITY_WHEN_VIDEO_PLAYER_IS_NOT_VISIBLE = 1.0;
    //доля max ширины для панели, где показывается название точки и адрес точки (от ширины всей панели)
    private static final double NAME_FT_ADDR_PANE_MAX_WIDTH_IN_PERCENTS = 0.25;
    //высота пустой области перед меткой версии
    private static final double EMPTY_SPACE_BEFORE_VERSION_LABEL_HEIGHT = 16;
    //================================================================================================================//
    //                                                  VARIABLES                                                     //
    //================================================================================================================//
    /** основной контейнер для всех дочерних элементов */
    private HBox hBoxCont = null;
    //контейнер для панели с логотипом и метки версии
    private VBox vVBoxContForLogoFtVersion;
    //панель для отображения логотипа и номеров телефонов
    private LogoFmFtPhonesHorizPaneSd1 logoFmFtPhonesPane = null;
    //лейбл с видимой версией плеера
    private Label versionLabel;
    //пустая область, которая занимает всё свободное место по ширине в hBoxCont
    private Pane emptyGrowPane = null;
    //панель, где отображается название точки и адрес точки
    private NameFtAddrForCollapsedOverViewPane2024Sd1 nameFtAddrPane;
    //================================================================================================================//
    //                                                  CONSTRUCTORS                                                  //
    //================================================================================================================//
    public static HeaderForCollapsedOverViewPane2024Sd1 createInstance() throws Throwable {
        // The same check that every building and updating method starts with, so the factory and
        // all later calls follow one threading rule.
        ThreadType.checkNoVisualThread();
        HeaderForCollapsedOverViewPane2024Sd1 headerForCollapsedOverViewPane = new
                HeaderForCollapsedOverViewPane2024Sd1();
        // The constructor has already built the children at this point, so clearing the
        // stylesheets and adding the root class only restyle a finished tree. The class name must
        // match a selector in the CSS file registered with StyleController on the next line.
        headerForCollapsedOverViewPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/" +
                "headerForCollapsedOverViewPane2024Sd1.css");
        headerForCollapsedOverViewPane.getStyleClass().add("root-pane-hfcovp2024-sd1");
        return headerForCollapsedOverViewPane;
    }
    //================================================================================================================//
    //                                                  INSTANCE METHODS (1)                                          //
    //================================================================================================================//
    /**
     * выполняет инициализацию экземпляра
     * @throws Throwable
     */
    private HeaderForCollapsedOverViewPane2024Sd1() throws Throwable {
        // All children are created here. The fields read by the update methods are therefore set
        // before createInstance returns.
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();
        // createSettingsForMe runs before the children exist, so whatever applyFastSpeed sets up
        // is applied to this pane alone.
        hBoxCont = createHBoxContFtChilds();
        getChildren().add(hBoxCont);
        // All four anchors are 0.0, so the HBox is pinned to every edge and always fills the
        // header.
        getJavaFxUtilsIV().setAnchors(this, hBoxCont,
                HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR, HBOX_CONT_ANCHOR,
                HBOX_CONT_ANCHOR);
    }

    protected HBox createHBoxContFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        // Child order inside the HBox is the visual order from left to right: logo column, spacer,
        // then the name and address pane.
        HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-hfcovp2024-sd1");

        vVBoxContForLogoFtVersion = createVBoxContForLogoFtVersionFtChilds();
        hBox.getChildren().add(vVBoxContForLogoFtVersion);

        //добавляем "пружину"
        emptyGrowPane = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-grow-pane-hfcovp2024-sd1");
        hBox.getChildren().add(emptyGrowPane);
        // With Hgrow set to ALWAYS, the spacer takes all spare width and pushes nameFtAddrPane to
        // the right edge. Without it the two panes would sit side by side on the left.
        HBox.setHgrow(emptyGrowPane, Priority.ALWAYS);

        //добавляем NameFtAddrForCollapsedOverViewPane2024Sd1 - компонент, который будет отображать
        // название точки и её адрес
        nameFtAddrPane = createNameFtAddrPane();
        hBox.getChildren().add(nameFtAddrPane);

        return hBox;
    }

    private Label createVersionLabel() throws Throwable {
        // The label text is "v " followed by the version name from the player process options. For
        // example, a version name of 3.1 shows as "v 3.1".
        String versionText = "v " + Provider.getAppWrapper().getPlayerProcessOptions().
                getVersionName();
        return getJavaFxUtilsIV().
                overrideStyle(new Label(versionText),
                        "version-label-center-pane-hfcovp2024-sd1");
    }

    private VBox createVBoxContForLogoFtVersionFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(),
                "vbox-cont-for-logo-build-num-for-mep2024");
        // Assigned to the field because updateOpacityForSomeComponents later fades this pane, and
        // it has no null guard.
        logoFmFtPhonesPane = LogoFmFtPhonesHorizPaneSd1.createInstance();
        vBox.getChildren().add(logoFmFtPhonesPane);
        // A 1-wide empty pane of EMPTY_SPACE_BEFORE_VERSION_LABEL_HEIGHT (16) keeps a fixed
        // vertical gap between the logo pane and the version label.
        vBox.getChildren().add(getJavaFxUtilsIV().createEmptyPane(1,
                EMPTY_SPACE_BEFORE_VERSION_LABEL_HEIGHT, "empty-grow-pane-hfcovp2024-sd1"));

        // versionLabel must be set before either opacity method runs, because both read it inside
        // the UI task.
        versionLabel = createVersionLabel();
        vBox.getChildren().add(versionLabel);

        return vBox;
    }

    protected void updateOpacityForVersionLabel(boolean videoPlayerVisible,
                                                boolean collapsedUnderTonguePane) throws Throwable {
        ThreadType.checkNoVisualThread();

        // Opacity is 1.0 unless both flags are true, and then it is 0.0. For example,
        // videoPlayerVisible=true with collapsedUnderTonguePane=false keeps the label fully
        // visible. The value lives in a Model that the lambda reads when it runs.
        Model<Double> opacityModel = new Model<>(OPACITY_WHEN_VIDEO_PLAYER_IS_NOT_VISIBLE);
        if (videoPlayerVisible && collapsedUnderTonguePane) {
            opacityModel.setObject(0.0);
        }

        // The label only receives the new opacity inside the main-thread task, where JavaFX allows
        // node changes.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() ->
                versionLabel.setOpacity(opacityModel.getObject()));
    }

    protected NameFtAddrForCollapsedOverViewPane2024Sd1 createNameFtAddrPane() throws Throwable {
        NameFtAddrForCollapsedOverViewPane2024Sd1 result =
                NameFtAddrForCollapsedOverViewPane2024Sd1.createInstance();

        //TODO далее это просто для тестирования
        String pointAddrText = "Город, ул. Примерная, д. 1";
        pointAddrText = pointAddrText + pointAddrText;
        result.updateAddressAndPointName(pointAddrText, "Кафе \"Ромашка\"");
        return result;
    }

    //================================================================================================================//
    //                                                  INSTANCE METHODS (3)                                          //
    //================================================================================================================//
    /**
     * Эти настройки создаются через код
     */
    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    //================================================================================================================//
    //                                                  INSTANCE METHODS (4)                                          //
    //================================================================================================================//
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
        if(nameFtAddrPane != null) {
            // The limit comes from this pane's current local bounds. A header 1200 wide gives
            // nameFtAddrPane a maximum width of 1200 × 0.25 = 300.
            double fullWidth = getBoundsInLocal().getWidth();
            //устанавливаем для nameFtAddrPane максимальный размер - 25% от ширины текущей панели
            double nameFtAddrPaneMaxWidth = fullWidth * NAME_FT_ADDR_PANE_MAX_WIDTH_IN_PERCENTS;
            // This call comes before the child's own repaintMe, so the new maximum width is
            // requested before the child lays itself out again.
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() ->
                    nameFtAddrPane.setMaxWidth(nameFtAddrPaneMaxWidth));

            nameFtAddrPane.repaintMe();
        }
    }

    public void updateOpacityForSomeComponents(boolean videoPlayerVisible, boolean
            collapsedUnderTonguePane)
            throws Throwable {
        ThreadType.checkNoVisualThread();

        // The rule is the same as in updateOpacityForVersionLabel: 0.0 only when the player is
        // visible and the pane is collapsed under the tongue pane, otherwise 1.0.
        Model<Double> opacityModel = new Model<>(OPACITY_WHEN_VIDEO_PLAYER_IS_NOT_VISIBLE);
        if (videoPlayerVisible && collapsedUnderTonguePane) {
            opacityModel.setObject(0.0);
        }

        // All three nodes get their opacity in one main-thread task, so they change together.
        // Unlike repaintMe, nothing here checks for null, so it relies on construction having
        // filled the three fields.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            logoFmFtPhonesPane.setOpacity(opacityModel.getObject());
            nameFtAddrPane.setOpacity(opacityModel.getObject());
            versionLabel.setOpacity(opacityModel.getObject());
        });
    }

    public void updateAddressAndPointName(String address, String pointName) throws Throwable {
        ThreadType.checkNoVisualThread();
        // The null guard turns the call into a no-op if the right pane was never created.
        // Otherwise the texts go straight to the child, which handles its own display.
        if(nameFtAddrPane != null) {
            nameFtAddrPane.updateAddressAndPointName(address, pointName);
        }
    }
    //================================================================================================================//
    //                                                  INSTANCE METHODS (5)                                          //
    //================================================================================================================//
    protected static JavaFxUtilsIV getJavaFxUtilsIV() {
        // The singleton is fetched on every call instead of being cached in a field, so the static
        // helpers have no stored state.
        return JavaFxUtilsIV.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }
}
