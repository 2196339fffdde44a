/*
 * Holds static string helpers for emptiness checks and for joining lists.
 */
package com.fm.libcore4all.utils;

import java.util.List;

public class StringUtils {

    /**
     * null and "" are both empty; whitespace such as " " is not.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Joins the items with the separator; null items count as "". A null list gives "".
     * The flag is not used (its only caller passes false).
     */
    public static String join(List<String> items, String separator, boolean flag) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            String sep = separator == null ? "" : separator;
            // The first flag puts the separator only between items: ["a", null, "b"] with ","
            // gives "a,,b", and an empty list gives "".
            boolean first = true;
            for (String item : items) {
                if (!first) {
                    sb.append(sep);
                }
                sb.append(item == null ? "" : item);
                first = false;
            }
        }
        return sb.toString();
    }
}
