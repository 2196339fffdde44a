/*
 * Produces a plain background pane with rounded corners and a fixed size. createInstance is the
 * only entry point: the private constructor runs init, then the factory clears the node's
 * stylesheets and style classes, registers the css through StyleController, writes the corner
 * radius as an inline style and applies the size.
 */
package com.fm.spproc.desktop.components;

import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;

import javafx.scene.layout.AnchorPane;

public class EmptyPaneWithRoundedCorners extends AnchorPane {
    private static final String TAG = EmptyPaneWithRoundedCorners.class.getName();



    /**
     * x is the width and y the height, as GusliFMCenterPane2024Sd1 passes its 508 by 352 size.
     * backgroundRadius goes into inline CSS, so 30.0 becomes "-fx-background-radius: 30.0px;".
     */
    public static EmptyPaneWithRoundedCorners createInstance(double x, double y, double backgroundRadius) throws Throwable {
        ThreadType.checkNoVisualThread();

        EmptyPaneWithRoundedCorners emptyPaneWithRoundedCorners = new EmptyPaneWithRoundedCorners();


        emptyPaneWithRoundedCorners.getStylesheets().clear();

        StyleController.getInstance().addNewStyleClass("/app/styles/emptyPaneWithRoundedCorners.css");

        emptyPaneWithRoundedCorners.setStyle("-fx-background-radius: " + backgroundRadius + "px;");

        // Clearing first leaves empty-pane-default as the only style class on the node.
        emptyPaneWithRoundedCorners.getStyleClass().clear();

        emptyPaneWithRoundedCorners.getStyleClass().add("empty-pane-default");

        getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneWithRoundedCorners, x, y);



        return emptyPaneWithRoundedCorners;
    }


    protected void init() throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();
    }


    private EmptyPaneWithRoundedCorners() throws Throwable {
        init();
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
