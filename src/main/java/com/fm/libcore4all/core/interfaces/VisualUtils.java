/*
 * Gathers toolkit helpers for sizes, hit tests, hierarchy checks, platform flags and thread
 * identity behind one interface. ThreadType uses isAndroid to choose between
 * getVisualThreadIdForAndroidAsSafe and isFxApplicationThreadForWindowsAsSafe.
 */
package com.fm.libcore4all.core.interfaces;

import com.fm.libcore4all.core.PointFM;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.stage.Window;

/**
 * Helpers of the visual toolkit; ThreadType asks it which thread is the visual one.
 */
public interface VisualUtils {
    PointFM getActualSizesFromBoundsInParent(Node node);

    double getActualWidth(Region node);

    double getActualHeight(Region node);

    /**
     * Varargs, so callers may pass one node, several nodes or none.
     */
    boolean isIntersectEventWithNode(MouseEvent event, Node... nodes);

    int getChildIndexInParent(Parent parent, Node child);

    void applyFastSpeed(Node control);

    void applySizeForMinPrefMax(Region control, double width, double height) throws Throwable;

    boolean isValidBounds(Bounds bounds);

    boolean isWindows();

    boolean isAndroid();

    boolean isLinux();

    long getVisualThreadIdForAndroidAsSafe();

    /**
     * ThreadType calls this on every non-Android platform, Linux included, so it must give a
     * correct answer there too.
     */
    boolean isFxApplicationThreadForWindowsAsSafe();

    void applyBlinkAsSafe(Node node, String styleClass);

    Window getWindowByComponent(Parent component);

    void forceRepaintWhenNodeInScene(Node node);

    boolean isInHierarchy(Node node, Node potentialHierarchyElement);

    String getInfoAboutEventQueueAsSafe(IAppLogger appLogger);
}
