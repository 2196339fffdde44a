/*
 * Lets a node be told to begin a resize and then to repaint; either step may throw.
 */
package com.fm.core.interfaces;

/**
 * A node that repaints itself on request; both calls come from a non-visual thread.
 */
public interface IRepaintMe {
    void startResize() throws Throwable;

    void repaintMe() throws Throwable;
}
