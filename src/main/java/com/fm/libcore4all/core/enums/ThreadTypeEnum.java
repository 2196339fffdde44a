/*
 * The two thread kinds reported by ThreadType.
 */
package com.fm.libcore4all.core.enums;

public enum ThreadTypeEnum {
    VISUAL,
    BACKGROUND
}
