/*
 * Classifies the current thread as visual or background by asking a VisualUtils that init
 * installs. On Android it compares thread ids; on other platforms it uses the toolkit's own check.
 * The two check methods throw a plain Exception so callers can guard code that must or must not
 * run on the visual thread.
 */
package com.fm.libcore4all.core;

import com.fm.libcore4all.core.enums.ThreadTypeEnum;
import com.fm.libcore4all.core.interfaces.VisualUtils;

/**
 * Tells the visual (JavaFX) thread from the others, through the VisualUtils given to init.
 */
public class ThreadType {

    /**
     * Volatile so a value set by init on one thread is seen by all others.
     */
    private static volatile VisualUtils visualUtils = null;

    public static void init(VisualUtils visualUtilsNew) {
        visualUtils = visualUtilsNew;
    }

    /**
     * True on the visual thread. Before init nothing is known about it, so false.
     */
    public static boolean isVsualThread() {
        // Read once into a local so the null test and the branch use the same instance even if
        // init runs concurrently.
        VisualUtils utils = visualUtils;
        boolean result = false;
        if (utils != null) {
            if (utils.isAndroid()) {
                result = Thread.currentThread().getId() == utils.getVisualThreadIdForAndroidAsSafe();
            } else {
                result = utils.isFxApplicationThreadForWindowsAsSafe();
            }
        }
        return result;
    }

    public static ThreadTypeEnum getCurrentThreadType() {
        return isVsualThread() ? ThreadTypeEnum.VISUAL : ThreadTypeEnum.BACKGROUND;
    }

    /**
     * Throws when called on the visual thread.
     */
    public static void checkNoVisualThread() throws Exception {
        // Before init this never throws, since isVsualThread returns false.
        if (isVsualThread()) {
            throw new Exception("Current thread is visual (" + Thread.currentThread().getName()
                    + "). Need a background thread to execute!!!");
        }
    }

    /**
     * Throws when called off the visual thread.
     */
    public static void checkVisualThread() throws Exception {
        // Before init this always throws, for the same reason.
        if (!isVsualThread()) {
            throw new Exception("Current thread is not visual (" + Thread.currentThread().getName()
                    + "). Need the visual thread to execute!!!");
        }
    }
}
