/*
 * Shows a point name above its address in a collapsed view, and adds a top spacer pane only while
 * the address seems to fit its label. createInstance builds the node tree through init and then
 * styles it. updateAddressAndPointName stores both strings, sets the labels on the main thread and
 * reruns the spacer check; repaintMe reruns only the check. Public methods call
 * ThreadType.checkNoVisualThread first and route scene changes through
 * publishInMainThreadAsSafeWithWaiting.
 */
package com.fm.spproc.desktop.components;

import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class NameFtAddrForCollapsedOverViewPane2024Sd1 extends AnchorPane {
    private static final String TAG = NameFtAddrForCollapsedOverViewPane2024Sd1.class.getName();
    private static final double VBOX_CONT_ANCHOR = 0.0;
    private static final double POINT_ADDR_LABEL_MIN_MAX_HEIGHT = 40.0;
    /**
     * Estimated width of one address character in layout units; addOrRemovedEmptyPaneTop
     * multiplies it by the text length instead of measuring the rendered text.
     */
    private static final double POINT_ADDR_LABEL_ONE_SYMB_WIDTH = 7.42;
    private VBox vBoxCont;
    private Pane emptyPaneTop;
    private Label pointNameLabel;
    private Label pointAddrLabel;
    /**
     * Last values passed to updateAddressAndPointName; both start as empty strings.
     */
    private String pointName = "";
    private String pointAddress = "";

    public static NameFtAddrForCollapsedOverViewPane2024Sd1 createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();
        final NameFtAddrForCollapsedOverViewPane2024Sd1 nameFtAddrForCollapsedOverViewPane2024 = new NameFtAddrForCollapsedOverViewPane2024Sd1();
        nameFtAddrForCollapsedOverViewPane2024.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/nameFtAddrForCollapsedOverViewPane2024Sd1.css");
        nameFtAddrForCollapsedOverViewPane2024.getStyleClass().add("root-pane-for-collapsed2024-sd1");
        return nameFtAddrForCollapsedOverViewPane2024;
    }

    private NameFtAddrForCollapsedOverViewPane2024Sd1() throws Throwable {
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();
        vBoxCont = createVBoxContFtChilds();
        getChildren().add(vBoxCont);
        // All four anchors are 0, so the VBox fills this pane.
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
        // The address label is still empty here, so the estimated text width is 0 and the spacer
        // is added at the top unless the label width is negative.
        addOrRemovedEmptyPaneTop();
    }

    protected VBox createVBoxContFtChilds() throws Throwable {
        final VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-for-collapsed2024-sd1");
        // The spacer is created here but not added; init's call to addOrRemovedEmptyPaneTop
        // decides whether it goes in.
        emptyPaneTop = getJavaFxUtilsIV().createEmptyPane(1, 20, "empty-pane-for-collapsed2024-sd1");
        pointNameLabel = getJavaFxUtilsIV().overrideStyle(new Label(""), "point-name-label-for-collapsed2024-sd1");
        vBox.getChildren().add(pointNameLabel);
        pointAddrLabel = createPointAddrLabel();
        vBox.getChildren().add(pointAddrLabel);

        return vBox;
    }

    protected Label createPointAddrLabel() throws Throwable {
        final Label pointAddrLabelLoc = getJavaFxUtilsIV().overrideStyle(new Label(""), "point-addr-label-for-collapsed2024-sd1");
        // Min, pref and max height are all 40, so the address label keeps that height whatever its
        // text.
        pointAddrLabelLoc.setMinHeight(POINT_ADDR_LABEL_MIN_MAX_HEIGHT);
        pointAddrLabelLoc.setPrefHeight(POINT_ADDR_LABEL_MIN_MAX_HEIGHT);
        pointAddrLabelLoc.setMaxHeight(POINT_ADDR_LABEL_MIN_MAX_HEIGHT);
        return pointAddrLabelLoc;
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    public void updateAddressAndPointName(final String address, final String pointName) throws Throwable {
        ThreadType.checkNoVisualThread();
        this.pointAddress = address;
        this.pointName = pointName;
        // The lambda reads the pointAddress field and the pointName parameter, and both hold the
        // values just stored. The spacer check below reads the label text that this publish sets,
        // so it must come after the publish.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            pointAddrLabel.setText(pointAddress);
            pointNameLabel.setText(pointName);
        });
        addOrRemovedEmptyPaneTop();
    }

    // Shows the top spacer only while the address text fits into the label width
    protected void addOrRemovedEmptyPaneTop() throws Throwable {
        ThreadType.checkNoVisualThread();
        // The label text is read on the calling thread, and null is treated as an empty string.
        final String text = getConvertUtils().convertNullToEmptyString(pointAddrLabel.getText());
        final double textWidth = text.length() * POINT_ADDR_LABEL_ONE_SYMB_WIDTH;
        final double width = pointAddrLabel.getLayoutBounds().getWidth();
        // Example: a 20-character address gives 20 × 7.42 = 148.4, so the spacer stays with a
        // 150-wide label and is removed with a 140-wide one.
        if (textWidth > width) {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> vBoxCont.getChildren().remove(emptyPaneTop));
        } else {
            // The contains check keeps the spacer from being added twice, because JavaFX rejects
            // duplicate children in one parent.
            if (!vBoxCont.getChildren().contains(emptyPaneTop)) {
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> vBoxCont.getChildren().add(0, emptyPaneTop));
            }
        }
    }

    /**
     * Reruns the fit check without changing the text, for example after the label's width has
     * changed.
     */
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();
        addOrRemovedEmptyPaneTop();
    }

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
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
