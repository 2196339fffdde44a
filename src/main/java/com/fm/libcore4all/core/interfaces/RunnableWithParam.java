/*
 * One-argument action that, unlike RunnableWithThrow, cannot throw checked exceptions.
 */
package com.fm.libcore4all.core.interfaces;

@FunctionalInterface
public interface RunnableWithParam<T> {
    void run(T param);
}
