/*
 * Builds a StringsDesktop once, in the constructor, by reflection: it loads the bundle for the
 * locale and, for each non-static field declared on StringsDesktop whose name is a bundle key,
 * sets that field from the key. Fields with no key keep their defaults. Any failure is logged
 * through Provider and stops the filling, leaving the fields already set in place.
 */
package com.fm.spproc.core;

import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.spproc.desktop.provider.Provider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Fills a StringsDesktop from the plain resource bundle app/assets/strings/strings*.properties
 * (UTF-8) for a locale: each field is read under its own name. Array values are comma-separated.
 */
class ResourceStrings {
    private static final String TAG = ResourceStrings.class.getSimpleName();
    private static final String BUNDLE_NAME = "app.assets.strings.strings";
    private static final String ARRAY_SEPARATOR = ",";

    private final StringsDesktop strings = new StringsDesktop();

    ResourceStrings(Locale locale) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
            for (Field field : StringsDesktop.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !bundle.containsKey(field.getName())) {
                    continue;
                }
                String value = bundle.getString(field.getName());
                if (field.getType() == String[].class) {
                    // split with "," keeps spaces and drops trailing empty entries, so "a, b,"
                    // gives ["a", " b"].
                    field.set(strings, value.split(ARRAY_SEPARATOR));
                } else {
                    field.set(strings, value);
                }
            }
        } catch (Throwable ex) {
            IAppLogger logger = Provider.getAppLogger();
            if (logger != null) {
                logger.logError(TAG, "", ex);
            }
        }
    }

    StringsDesktop getStrings() {
        return strings;
    }
}
