/*
 * Empty serializable type with no members; its fixed serialVersionUID keeps the serialized form
 * stable.
 */
package com.fm.core;

import java.io.Serializable;

/**
 * A status line of the main view. The player only passes lists of them around; it reads no member.
 */
public class MainViewStatusInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
