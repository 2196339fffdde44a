/*
 * Lazily created singleton of helpers that turn arrays, throwables, dates, nulls and millisecond
 * counts into lists or text. Each method returns an empty result for null input instead of
 * throwing.
 */
package com.fm.libcore4all.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ConvertUtils {

    private static volatile ConvertUtils convertUtils = null;

    public static ConvertUtils getInstance() {
        if (convertUtils == null) {
            convertUtils = new ConvertUtils();
        }
        return convertUtils;
    }

    private ConvertUtils() {
    }

    /**
     * A null array gives an empty list. The list is mutable.
     */
    public <T> List<T> convertArrayToList(T[] array) {
        List<T> result = new ArrayList<>();
        if (array != null) {
            // Copied into an ArrayList because Arrays.asList is fixed-size and backed by the
            // array; the result can grow and does not write through to the array.
            result.addAll(Arrays.asList(array));
        }
        return result;
    }

    /**
     * Class, message and stack trace (the format of printStackTrace, which starts with ex.toString()).
     */
    public String convertThrowableToString(Throwable ex) {
        if (ex == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        // Closing the PrintWriter also closes the StringWriter, which leaves its buffer intact, so
        // toString still works.
        try (PrintWriter pw = new PrintWriter(sw)) {
            ex.printStackTrace(pw);
        }
        return sw.toString();
    }

    public String convertDateToStr(Date date) {
        if (date == null) {
            return "";
        }
        // Creates a new formatter per call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
    }

    public String convertNullToEmptyString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Track time as "mm:ss" ("h:mm:ss" from one hour on). Negative values (unknown) give "00:00".
     */
    public String formatMillis(long ms) {
        if (ms < 0) {
            ms = 0;
        }
        // Integer division drops the sub-second part: 3,725,000 ms gives 3725 s, which is 1 h, 2
        // min and 5 s, so "1:02:05"; 65,432 ms gives "01:05".
        long totalSec = ms / 1000L;
        long hours = totalSec / 3600L;
        long minutes = (totalSec % 3600L) / 60L;
        long seconds = totalSec % 60L;
        // Minutes are zero-padded in both forms; hours are never padded.
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }
}
