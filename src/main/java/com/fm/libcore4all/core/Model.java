/*
 * Holds one mutable reference that lambdas can write and other threads can read.
 */
package com.fm.libcore4all.core;

/**
 * Mutable holder: an out-parameter for lambdas, a lock object and a singleton holder.
 * Identity semantics are kept on purpose (no equals/hashCode), since it is used for synchronized.
 */
public class Model<T> {
    /**
     * volatile makes each write visible to other threads, but a read followed by a set is not
     * atomic.
     */
    private volatile T object;

    public Model(T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
