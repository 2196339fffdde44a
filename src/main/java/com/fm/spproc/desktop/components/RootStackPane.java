/*
 * Root container that stacks layers: one base pane at the bottom and any dialog nodes placed above
 * it, since a StackPane draws later children over earlier ones. createInstance builds it off the
 * visual thread and attaches its stylesheet and root style class. setFirstChildPane,
 * showDialogPanel and removeAnyChild each route their change to the child list through
 * publishInMainThreadAsSafeWithWaiting. getActiveFirstPane reads index 0, which is the base pane
 * when it was set before any dialog.
 */
package com.fm.spproc.desktop.components;

import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;

import java.util.Iterator;

import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class RootStackPane extends StackPane {

    private static final String TAG = RootStackPane.class.getName();


    public static RootStackPane createInstance() throws Throwable {

        ThreadType.checkNoVisualThread();

        RootStackPane rootStackPane = new RootStackPane();

        // Per-node stylesheets are emptied, so styling comes from the sheet registered with
        // StyleController and the root-stack-pane class added next.
        rootStackPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/rootStackPane.css");
        rootStackPane.getStyleClass().add("root-stack-pane");

        return rootStackPane;
    }


    private RootStackPane() throws  Throwable{

        init();
    }


    protected void init() throws Throwable {

        ThreadType.checkNoVisualThread();

        createSettingsForMe();
    }


    public void setFirstChildPane(Pane childPane){

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()->{

            // Clearing first also drops any dialogs shown on top, so afterwards the children are
            // either empty (null argument) or just the given pane.
            getChildren().clear();
            if (childPane != null) {

                getChildren().add(childPane);
            }
        });

    }


    public void showDialogPanel(Node dialogPane){


        if (dialogPane != null){

            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> getChildren().add(dialogPane));
        }
    }

    public void removeAnyChild(Node dialogPane){

        if (dialogPane != null){

            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {

                // Every child equal to the argument is removed, not only the first, so a node
                // added twice by showDialogPanel goes away in one call; an absent node leaves the
                // list unchanged.
                Iterator<Node> iterator = getChildren().iterator();
                while (iterator.hasNext()) {

                    Node node = iterator.next();
                    if (dialogPane.equals(node)) iterator.remove();
                }
            });
        }

    }


    public Node getActiveFirstPane(){

        Node result = null;
        // Index 0 is the bottom layer; with no children the result stays null.
        if (!CollectionUtilsFm.isEmpty(getChildren())){

            result = getChildren().get(0);
        }

        return result;
    }


    protected void createSettingsForMe(){

        getJavaFxUtilsIV().applyFastSpeed(this);
    }


    protected static JavaFxUtilsIV getJavaFxUtilsIV(){

        return JavaFxUtilsIV.getInstance();
    }


    protected static ThreadUtils getThreadUtils(){

        return ThreadUtils.getInstance();
    }


    protected IAppLogger getAppLogger(){

        return Provider.getAppLogger();
    }
}
