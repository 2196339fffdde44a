/*
 * Outcome flag of an executed inter-process command.
 */
package com.fm.core.enums;

/**
 * Result of an executed command: DONE, or NOT_DONE with the error text on the command.
 */
public enum InterProcessCommandResult {
    DONE,
    NOT_DONE
}
