/*
 * Lists the ways a collapse pane holding one item can be shown: expanded to full screen, or
 * collapsed to the bottom pane, a widget or the tray. Each way has an id from 0 to 3 and a style
 * class name.
 */
package com.fm.spproc.core.enums;

public enum OneItemCaseOfCollapsePaneType {

    FULL_SCREEN(0, "expand-to-full-screen-ocp"),
    COLLAPSE_TO_BOTTOM_PANE(1, "collapse-to-bottom-pane-ocp"),
    COLLAPSE_TO_WIDGET(2, "collapse-to-widget-ocp"),
    COLLAPSE_TO_THE_TRAY(3, "collapse-to-the-tray-ocp");

    private int id;

    private String styleClass;

    private OneItemCaseOfCollapsePaneType(int id, String styleClass) {
        this.id = id;
        this.styleClass = styleClass;
    }

    public int getId() {
        return id;
    }

    public String getStyleClass() {
        return styleClass;
    }
    
}
