/*
 * Callback a CircleButton runs on a mouse event; it may throw any Throwable.
 */
package com.fm.spproc.core.interfaces;

import com.fm.spproc.desktop.components.CircleButton;

import javafx.scene.input.MouseEvent;

@FunctionalInterface
public interface CircleButtonAction {
    void perform(CircleButton sourceButton, MouseEvent event) throws Throwable;
}
