/*
 * Adapts a MainStageRootPane to the IPaneToShowPopup interface. Each interface method forwards
 * unchanged to the method of the same name on the wrapped root pane, so popup code can target the
 * main window through the interface.
 */
package com.fm.spproc.desktop.components;

import com.fm.spproc.core.interfaces.IPaneToShowPopup;

import javafx.geometry.Bounds;
import javafx.scene.Node;

public class PaneToShowPopupOfMainWnd implements IPaneToShowPopup {
    private MainStageRootPane mainStageRootPane;

    /**
     * The root pane is stored as given; a null pane fails only when a forwarding method is first
     * called.
     */
    public PaneToShowPopupOfMainWnd(final MainStageRootPane mainStageRootPane) {
        this.mainStageRootPane = mainStageRootPane;
    }

    /**
     * Returns the wrapped pane that each forwarding method uses.
     */
    public MainStageRootPane getIMainStageRootPane() {
        return mainStageRootPane;
    }

    @Override
    public void removeAnyChild(Node nodeToDel) {
        getIMainStageRootPane().removeAnyChild(nodeToDel);
    }

    @Override
    public void showDialogPanel(Node dialogPane) {
        getIMainStageRootPane().showDialogPanel(dialogPane);
    }

    @Override
    public Bounds getLayoutBounds() {
        return getIMainStageRootPane().getLayoutBounds();
    }

    @Override
    public void removeAnyChildByClass(Class clazz) {
        getIMainStageRootPane().removeAnyChildByClass(clazz);
    }

    @Override
    public Bounds screenToLocal(Bounds screenBounds) {
        return getIMainStageRootPane().screenToLocal(screenBounds);
    }

    @Override
    public boolean isContainsChild(final Node node) {
        return getIMainStageRootPane().isContainsChild(node);
    }
}
