/*
 * Compares two objects, treating two nulls as equal and a single null as unequal.
 */
package com.fm.libcore4all.utils;

import java.util.Objects;

public class ObjectUtils {

    public static boolean nullSafeEquals(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }
}
