/*
 * Fixed build settings (design version, one-language flag, locale name and support phone numbers)
 * returned by getters on one shared instance. getInstance builds that instance on first use and
 * keeps it in a holder model, so every later call returns the same object.
 */
package com.fm.core;

import com.fm.libcore4all.core.Model;

/**
 * Constants of this build.
 */
public class BuildConfigHelper {
    private static final String DESIGN_VERSION = "2024Sd1";
    private static final boolean NEED_JUST_ONE_LANGUAGE = false;
    private static final String LOCALE_NAME = "ru";
    /** Comma-separated support phone numbers shown under the logo. */
    private static final String SUPPORT_PHONE = "";

    /**
     * Created when the class loads, so it is never null and can serve as the lock in getInstance.
     */
    private static volatile Model<BuildConfigHelper> buildConfigHelperModel = new Model<>(null);

    public static BuildConfigHelper getInstance() {
        BuildConfigHelper result = null;
        // Reading and storing under one lock keeps two first callers from each building their own
        // instance.
        synchronized (buildConfigHelperModel) {
            result = buildConfigHelperModel.getObject();
            if (result == null) {
                result = new BuildConfigHelper();
                buildConfigHelperModel.setObject(result);
            }
        }
        return result;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private BuildConfigHelper() {
    }

    public String getDesignVersion() {
        return DESIGN_VERSION;
    }

    public boolean isNeedJustOneLanguage() {
        return NEED_JUST_ONE_LANGUAGE;
    }

    public String getLocaleName() {
        return LOCALE_NAME;
    }

    public String getSupportPhone() {
        return SUPPORT_PHONE;
    }
}
