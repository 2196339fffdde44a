/*
 * Lets window-moving code ask whether the window is in full-screen mode.
 */
package com.fm.spproc.core.interfaces;

public interface IWindowForJfxMoveAbility {

    public boolean isFullScreen();
}
