/*
 * Null-tolerant emptiness checks for collections and arrays, where null counts as empty.
 */
package com.fm.libcore4all.utils;

import java.util.Collection;

public class CollectionUtilsFm {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
