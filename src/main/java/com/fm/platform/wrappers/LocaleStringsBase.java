/*
 * Holds localized strings and string arrays in two maps that a subclass fills through hooks, along
 * with a current locale. initStringsAndArrays clears and refills both maps under the instance
 * lock, which is the same lock getString reads under. The locale is kept apart from the maps in a
 * volatile field.
 */
package com.fm.platform.wrappers;

import com.fm.core.enums.StringKeyFm;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Localized strings and string arrays keyed by StringKeyFm. The subclass fills the maps in
 * initStrings / initArrays for the current locale.
 */
public abstract class LocaleStringsBase {

    /**
     * Both maps are guarded by the instance lock whenever they are filled or read here.
     */
    private final Map<StringKeyFm, String> stringsMap = new HashMap<>();
    private final Map<StringKeyFm, String[]> arrays = new HashMap<>();
    private volatile Locale currentLocale = null;

    protected LocaleStringsBase() {
    }

    protected abstract void initStrings();

    protected abstract void initArrays();

    /**
     * Clears both maps and fills them again through the hooks.
     */
    public void initStringsAndArrays() {
        // The hooks run under the lock, so getString never sees a half-filled map, and a reader
        // blocks until the refill ends.
        synchronized (this) {
            stringsMap.clear();
            arrays.clear();
            initStrings();
            initArrays();
        }
    }

    /**
     * Sets the current locale when forced or when none is set yet. A null locale means the JVM
     * default.
     */
    public void updateCurrentLocaleIfNeed(boolean force, Locale locale) {
        // Without force only the first call sets the locale; later calls without force keep it.
        if (force || currentLocale == null) {
            currentLocale = locale != null ? locale : Locale.getDefault();
        }
    }

    public Locale getCurrentLocale() {
        return currentLocale;
    }

    /**
     * The string stored under the key, or "" when there is none.
     */
    public String getString(StringKeyFm key) {
        String result;
        synchronized (this) {
            // A missing key and a stored null both come back as "".
            result = stringsMap.get(key);
        }
        return result == null ? "" : result;
    }

    /**
     * Returns the live map without locking; the hooks write to it while initStringsAndArrays holds
     * the lock.
     */
    protected Map<StringKeyFm, String> getStringsMap() {
        return stringsMap;
    }

    protected Map<StringKeyFm, String[]> getArrays() {
        return arrays;
    }
}
