/*
 * Classifies the host operating system by substring matches on system properties, through a lazily
 * created single instance.
 */
package com.fm.libcore4all.utils;

import java.util.Locale;

public class OSValidator {

    private static volatile OSValidator osValidator = null;

    /**
     * Read once, when the instance is created, and lowercased with Locale.ROOT so that the default
     * locale's case rules cannot change the matches.
     */
    private final String osName = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    public static OSValidator getInstance() {
        if (osValidator == null) {
            osValidator = new OSValidator();
        }
        return osValidator;
    }

    private OSValidator() {
    }

    public boolean isWindows() {
        return osName.contains("win");
    }

    /**
     * Read again on every call, not cached; either an Android vendor or a Dalvik VM name counts.
     */
    public boolean isAndroid() {
        String vendor = System.getProperty("java.vendor", "").toLowerCase(Locale.ROOT);
        String vmName = System.getProperty("java.vm.name", "").toLowerCase(Locale.ROOT);
        return vendor.contains("android") || vmName.contains("dalvik");
    }

    public boolean isMacOrUnixAndNotAndroid() {
        if (isAndroid()) {
            return false;
        }
        // Substring matches, so "linux" matches through "nux" and "mac os x" through "mac"; an
        // Android runtime always gives false first.
        return osName.contains("mac") || osName.contains("nix") || osName.contains("nux")
                || osName.contains("aix") || osName.contains("sunos") || osName.contains("bsd");
    }
}
