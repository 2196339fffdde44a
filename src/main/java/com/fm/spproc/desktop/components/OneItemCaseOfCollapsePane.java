/*
 * Builds one row of a collapsed view: an icon pane styled by the row type's style class, a gap 8
 * wide, and a text label that takes the remaining width. The private constructor sets the type and
 * text before init builds the HBox from them, and no member here changes them afterwards.
 * createInstance then clears the pane's stylesheets, registers the row stylesheet through
 * loadMyStyle and adds the root style class. The HBox is anchored to all four edges, so it fills
 * the row.
 */
package com.fm.spproc.desktop.components;

import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.enums.OneItemCaseOfCollapsePaneType;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

public class OneItemCaseOfCollapsePane extends AnchorPane {
    private static final String TAG = OneItemCaseOfCollapsePane.class.getName();
    private static final double VBOX_CONT_ANCHOR = 0.0;
    private static final double EMPTY_SPACE_BETWEEN_ICON_AND_TEXT_WIDTH = 8.0;
    /**
     * X is used as width and Y as height, so the icon pane is 20 wide and 15 high.
     */
    public static final PointFM ICON_DEFAULT_SIZE = new PointFM(20.0, 15.0);
    private HBox hBoxOuter = null;
    private OneItemCaseOfCollapsePaneType oneItemCaseOfCollapsePaneType;
    private String text;

    public static OneItemCaseOfCollapsePane createInstance(final OneItemCaseOfCollapsePaneType oneItemCaseOfCollapsePaneType,
                                                           final String text) throws Throwable {
        ThreadType.checkNoVisualThread();
        final OneItemCaseOfCollapsePane oneItemCaseOfCollapsePane = new OneItemCaseOfCollapsePane(oneItemCaseOfCollapsePaneType, text);
        oneItemCaseOfCollapsePane.getStylesheets().clear();
        loadMyStyle();
        oneItemCaseOfCollapsePane.getStyleClass().add("root-one-item-case-ocp");
        return oneItemCaseOfCollapsePane;
    }

    private OneItemCaseOfCollapsePane(final OneItemCaseOfCollapsePaneType oneItemCaseOfCollapsePaneType,
                                      final String text) throws Throwable {
        // Both fields are set before init because createIconPane and createHBoxWithIconAndLabel
        // read them.
        this.oneItemCaseOfCollapsePaneType = oneItemCaseOfCollapsePaneType;
        this.text = text;
        init();
    }

    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();
        hBoxOuter = createHBoxWithIconAndLabel();
        getChildren().add(hBoxOuter);
        getJavaFxUtilsIV().setAnchors(this, hBoxOuter, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR);
    }

    /**
     * Static, so the stylesheet can be registered without building a row; createInstance calls it
     * for each new instance.
     */
    public static void loadMyStyle() {
        StyleController.getInstance().addNewStyleClass("/app/styles/oneItemCaseOfCollapsePane.css");
    }

    public AnchorPane createIconPane() throws Throwable {
        ThreadType.checkNoVisualThread();
        final AnchorPane iconPane = new AnchorPane();
        // Clearing first leaves the type's style class as the icon pane's only one.
        iconPane.getStyleClass().clear();
        iconPane.getStyleClass().add(oneItemCaseOfCollapsePaneType.getStyleClass());
        getJavaFxUtilsIV().applySizeForMinPrefMax(iconPane, ICON_DEFAULT_SIZE.getX(), ICON_DEFAULT_SIZE.getY());
        return iconPane;
    }

    protected HBox createHBoxWithIconAndLabel() throws Throwable {
        final HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-one-item-ocp");

        //icon
        final AnchorPane iconPane = createIconPane();
        hBox.getChildren().add(iconPane);

        //empty space
        hBox.getChildren().add(createEmptySpaceColumnsPane(EMPTY_SPACE_BETWEEN_ICON_AND_TEXT_WIDTH, 1));

        //label for text
        final Label label = getJavaFxUtilsIV().overrideStyle(new Label(text), "label-one-item-ocp");
        // Priority.ALWAYS gives the label any extra HBox width; the icon and the gap have no grow
        // priority set.
        HBox.setHgrow(label, Priority.ALWAYS);
        hBox.getChildren().add(label);
        return hBox;
    }

    /**
     * Builds a styled spacer sized through applySizeForMinPrefMax with the given width and height;
     * here it forms the gap between icon and label.
     */
    protected Pane createEmptySpaceColumnsPane(final double width, final double height) throws Throwable {
        final Pane emptySpace = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-one-item-ocp");
        getJavaFxUtilsIV().applySizeForMinPrefMax(emptySpace, width, height);
        return emptySpace;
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
