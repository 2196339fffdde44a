/*
 * Reads JVM system properties for the working directory and the JVM bitness, through a lazily
 * created single instance.
 */
package com.fm.libcore4all.utils;

public class JavaSystemProps {

    private static volatile JavaSystemProps javaSystemProps = null;

    public static JavaSystemProps getInstance() {
        if (javaSystemProps == null) {
            javaSystemProps = new JavaSystemProps();
        }
        return javaSystemProps;
    }

    private JavaSystemProps() {
    }

    /**
     * The working directory of the process.
     */
    public String getCurrentDir() {
        return System.getProperty("user.dir");
    }

    /**
     * Returns true only when sun.arch.data.model is "32"; when that property is absent, any
     * os.arch without "64" counts as 32-bit, so "x86" gives true, "amd64" gives false and a
     * missing value gives true.
     */
    public boolean isJvmX32() {
        String dataModel = System.getProperty("sun.arch.data.model");
        if (dataModel != null) {
            return "32".equals(dataModel);
        }
        return !System.getProperty("os.arch", "").contains("64");
    }
}
