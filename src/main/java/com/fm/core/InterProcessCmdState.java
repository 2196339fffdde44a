/*
 * The two states a command passes through, in this order.
 */
package com.fm.core;

/**
 * Life stage of a command: built by the factory, or executed with its answer (result) set.
 */
public enum InterProcessCmdState {
    CREATED,
    ANSWER_GOT
}
