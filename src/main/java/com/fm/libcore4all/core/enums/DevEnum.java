/*
 * Holds marker prefixes for temporary debug output.
 */
package com.fm.libcore4all.core.enums;

/**
 * Markers that prefix debug messages of code still under development.
 */
public enum DevEnum {
    NEED_TO_REMOVE_BEFORE_COMMIT("NEED_TO_REMOVE_BEFORE_COMMIT: ");

    private final String name;

    DevEnum(String name) {
        this.name = name;
    }

    /**
     * Returns the prefix text with its colon and space, unlike the built-in name(), which gives
     * the constant's identifier.
     */
    public String getName() {
        return name;
    }
}
