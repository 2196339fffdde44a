/*
 * Lazily created singleton that compares two lists as multisets, ignoring order but counting
 * duplicates.
 */
package com.fm.libcore4all.utils;

import java.util.ArrayList;
import java.util.List;

public class CompareUtils {

    private static volatile CompareUtils compareUtils = null;

    public static CompareUtils getInstance() {
        if (compareUtils == null) {
            compareUtils = new CompareUtils();
        }
        return compareUtils;
    }

    private CompareUtils() {
    }

    /**
     * True if both lists hold the same records by equals(), with the same counts; order is ignored.
     * Two null lists are equal; null and non-null are not.
     */
    public <T> boolean isContainsExactlyRecsInTwoList(List<T> list1, List<T> list2) {
        if (list1 == null || list2 == null) {
            return list1 == list2;
        }
        if (list1.size() != list2.size()) {
            return false;
        }
        // Works on a copy, so list2 is never changed; each remove drops the first matching record,
        // which makes the check quadratic.
        List<T> rest = new ArrayList<>(list2);
        for (T rec : list1) {
            // Example: comparing [a, a, b] with [a, b, b], the first a leaves [b, b], then the
            // second a is not found, so the result is false.
            if (!rest.remove(rec)) {
                return false;
            }
        }
        return rest.isEmpty();
    }
}
