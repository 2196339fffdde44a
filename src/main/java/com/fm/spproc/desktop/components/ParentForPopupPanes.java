/*
 * Provides a full-size popup backdrop that holds popup nodes and closes itself on a click. An
 * instance is made either for a MainStageRootPane, wrapped in PaneToShowPopupOfMainWnd, or for any
 * IPaneToShowPopup; the click handler later uses that host to remove the backdrop. Nodes go either
 * into an inner VBox anchored to all edges or straight into this AnchorPane, and removeAnyChild
 * clears a node from both. Public entry points call ThreadType.checkNoVisualThread and make scene
 * changes through publishInMainThreadAsSafeWithWaiting.
 */
package com.fm.spproc.desktop.components;

import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.interfaces.IPaneToShowPopup;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;

import java.util.Objects;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class ParentForPopupPanes extends AnchorPane {
    private static final String TAG = ParentForPopupPanes.class.getName();
    private static final double VBOX_CONT_ANCHORS = 0.0;
    private VBox vBoxCont;
    private IPaneToShowPopup iPaneToShowPopup;


    public static ParentForPopupPanes createInstance(final MainStageRootPane mainStageRootPane,
                                                     final boolean useHalfBlackBgColor) throws Throwable {
        final IPaneToShowPopup iPaneToShowPopup = new PaneToShowPopupOfMainWnd(mainStageRootPane);
        return createInstanceByIPaneToShowPopup(iPaneToShowPopup, useHalfBlackBgColor);
    }

    public static ParentForPopupPanes createInstanceByIPaneToShowPopup(final IPaneToShowPopup iPaneToShowPopup,
                                                                       final boolean useHalfBlackBgColor) throws Throwable {
        ThreadType.checkNoVisualThread();
        // A null host fails here, before any node is built.
        Objects.requireNonNull(iPaneToShowPopup);
        ParentForPopupPanes parentForPopupPanes = new ParentForPopupPanes(iPaneToShowPopup);
        parentForPopupPanes.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/parentForPopupPanes.css");
        // The flag only selects one of two root style classes.
        if(useHalfBlackBgColor) {
            parentForPopupPanes = getJavaFxUtilsIV().overrideStyle(parentForPopupPanes, "root-pane-with-half-black-parent-for-popup-panes");
        } else {
            parentForPopupPanes = getJavaFxUtilsIV().overrideStyle(parentForPopupPanes, "root-pane-parent-for-popup-panes");
        }
        return parentForPopupPanes;
    }

    private ParentForPopupPanes(final IPaneToShowPopup iPaneToShowPopup) throws Throwable {
        init(iPaneToShowPopup);
    }

    protected void init(final IPaneToShowPopup iPaneToShowPopup) throws Throwable {
        ThreadType.checkNoVisualThread();
        // The host is stored before createSettingsForMe registers the click handler, which reads
        // it at click time.
        this.iPaneToShowPopup = iPaneToShowPopup;
        createSettingsForMe();
        vBoxCont = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-parent-for-popup-panes");
        getChildren().add(vBoxCont);
        getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHORS, VBOX_CONT_ANCHORS, VBOX_CONT_ANCHORS, VBOX_CONT_ANCHORS);
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
        // A click on the backdrop closes the popup; mouse events do not reach panes below
        addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // Removes this whole backdrop, with the popups inside it, from the host. Because
                // this is a handler and not a filter, clicks on child nodes also bubble up to it
                // unless a child consumes them.
                iPaneToShowPopup.removeAnyChild(ParentForPopupPanes.this);
                mouseEvent.consume();
            }
        });
        addEventHandler(MouseEvent.MOUSE_MOVED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                mouseEvent.consume();
            }
        });
    }

    /**
     * Throws NullPointerException for a null node. With useAutoCentring the node goes into the
     * anchored VBox, whose layout comes from its style class; otherwise it goes directly into this
     * AnchorPane.
     */
    public void addAnyChild(final Node node, final boolean useAutoCentring) throws Throwable {
        ThreadType.checkNoVisualThread();
        Objects.requireNonNull(node);
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            if(useAutoCentring) {
                vBoxCont.getChildren().add(node);
            } else {
                getChildren().add(node);
            }
        });
    }

    public void removeAnyChild(final Node childToDel) throws Throwable {
        ThreadType.checkNoVisualThread();
        // A null child is ignored.
        if(childToDel != null) {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                // Both removals run because the node may sit in either container, depending on how
                // addAnyChild placed it; removing a node from a container that lacks it changes
                // nothing.
                vBoxCont.getChildren().remove(childToDel);
                getChildren().remove(childToDel);
            });
        }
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

    /**
     * Returns the host given at creation, which is the one used to close this backdrop.
     */
    public IPaneToShowPopup getIPaneToShowPopup() {
        return iPaneToShowPopup;
    }
}
