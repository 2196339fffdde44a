/*
 * Orders the log levels; FileAppLogger filters by ordinal, so changing the order changes which
 * lines are kept.
 */
package com.fm.log.core.enums;

/**
 * Log levels, from the most verbose.
 */
public enum LogLevelTypes {
    DEBUG,
    INFO,
    ERROR
}
