/*
 * Collects guard checks that throw a plain checked Exception with a descriptive message when a
 * value fails, and return silently otherwise.
 */
package com.fm.libcore4all.utils;

import java.util.Collection;
import java.util.Objects;

/**
 * Checks that throw an Exception with a message when a value is not as expected.
 */
public class AnyValueCheckers {

    /**
     * Guards "...Core" helpers: throws if the caller name differs from the expected one. The
     * comparison is symmetric, so the argument order does not matter.
     */
    public static void throwIfClassCallerNoEqualsToEtalon(String caller, String etalon) throws Exception {
        // Objects.equals lets two nulls pass, while a null on only one side fails.
        if (!Objects.equals(caller, etalon)) {
            throw new Exception("Caller '" + caller + "' is not equal to etalon '" + etalon + "'");
        }
    }

    public static void throwIfCollectionIsEmpty(Collection<?> collection) throws Exception {
        // A null collection fails the same way as an empty one.
        if (collection == null || collection.isEmpty()) {
            throw new Exception("Collection is null or empty");
        }
    }

    public static void throwIfFalse(boolean value) throws Exception {
        if (!value) {
            throw new Exception("Value is false, expected true");
        }
    }

    /**
     * Throws if the sizes are equal (a poll did not shrink the queue).
     */
    public static void throwIfSizesIsEquals(int sizeBefore, int sizeAfter) throws Exception {
        // Only equality fails, not direction: sizes 5 then 4 pass, 5 then 5 throw, and 5 then 6
        // pass as well.
        if (sizeBefore == sizeAfter) {
            throw new Exception("Sizes are equal: " + sizeBefore + " == " + sizeAfter);
        }
    }

    /**
     * Throws if the value is not in [0, 1] (NaN fails too).
     */
    public static void throwIfValueNotIn0to1(float value) throws Exception {
        // Written as a negated conjunction because comparisons with NaN are false: 0 and 1 pass,
        // while 1.01 and NaN throw.
        if (!(value >= 0f && value <= 1f)) {
            throw new Exception("Value " + value + " is not in range 0..1");
        }
    }
}
