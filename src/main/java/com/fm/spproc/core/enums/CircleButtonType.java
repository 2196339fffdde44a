/*
 * Defines the kinds of round buttons, each pairing a numeric id with the style class name that
 * gives the button its look. Ids run 0 to 9 in declaration order, and getStyleClass returns the
 * string to apply to the node.
 */
package com.fm.spproc.core.enums;

public enum CircleButtonType {

        CROSS_BUTTON(0, "root-pane-cross"),
        COLLAPSE_WINDOW_BUTTON(1, "root-pane-collapse-window"),
        COLLAPSE_WINDOW_BUTTON_FT_POPUP(2, "root-pane-collapse-window-ft-popup"),
        INFO_BUTTON(3, "root-pane-info-button"),
        INFO_2_BUTTON(4, "root-pane-info2-button"),
        GO_TO_LK_BUTTON(5, "root-pane-go-to-lk-button"),
        SECOND_SCREEN_BUTTON(6, "root-pane-second-screen-button"),
        EXPAND_MANAGE_PANE_BUTTON(7, "expand_manage_pane_button-circle-button"),
        CROSS_BUTTON_WITH_BORDER(8, "root-pane-cross-with-border"),
        INFO_2_BUTTON_WITH_ALERTS(9, "root-pane-info2-button-with-alert")
        ;

        /**
         * The defaults -1 and null never survive, because every constant passes both an id and a
         * style class to the constructor.
         */
        private int id = -1;
        private String styleClass = null;

        private CircleButtonType(int id, String styleClass) {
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
