/*
 * A global access point that reads one volatile AppWrapper; getAppLogger checks the wrapper for
 * null, so early callers receive null rather than an exception.
 */
package com.fm.spproc.desktop.provider;

import com.fm.libcore4all.core.interfaces.IAppLogger;

/**
 * Static access to the application wrapper and its logger. Both are null until initWrappers.
 */
public class Provider {

    private static volatile AppWrapper appWrapper = null;

    public static void initWrappers(AppWrapper appWrapperNew) {
        appWrapper = appWrapperNew;
    }

    public static AppWrapper getAppWrapper() {
        return appWrapper;
    }

    public static IAppLogger getAppLogger() {
        AppWrapper wrapper = appWrapper;
        return wrapper == null ? null : wrapper.getAppLogger();
    }
}
