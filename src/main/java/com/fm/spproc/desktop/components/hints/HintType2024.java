/*
 * Lists where a hint pane's arrow sits; each constant carries a fixed integer code.
 */
package com.fm.spproc.desktop.components.hints;

public enum HintType2024 {
    NONE(0),
    TOP_SIDED(1),
    BOTTOM_SIDED(2),
    ;

    private int type;

    HintType2024(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
