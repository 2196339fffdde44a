/*
 * No-argument action that may throw any Throwable; RunnableAsSafe runs it.
 */
package com.fm.libcore4all.core.interfaces;

@FunctionalInterface
public interface RunnableWithThrow {
    void run() throws Throwable;
}
