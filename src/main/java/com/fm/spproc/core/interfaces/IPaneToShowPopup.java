/*
 * Contract for a pane that hosts popup dialogs. It shows a dialog node, finds or removes children
 * by instance or class, and maps screen bounds into local coordinates.
 */
package com.fm.spproc.core.interfaces;

import javafx.geometry.Bounds;
import javafx.scene.Node;

public interface IPaneToShowPopup {

    public void removeAnyChild(Node node);

    public void removeAnyChildByClass(Class clazz);

    public void showDialogPanel(Node node);

    public boolean isContainsChild(Node node);

    public Bounds getLayoutBounds();

    public Bounds screenToLocal(Bounds bounds);

}
