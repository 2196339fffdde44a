/*
 * Serializable alert type with no fields, so an instance carries no data.
 */
package com.fm.core;

import java.io.Serializable;

/**
 * An alert of the main view. The player only passes lists of them around; it reads no member.
 */
public class Alert implements Serializable {
    private static final long serialVersionUID = 1L;
}
