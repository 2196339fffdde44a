/*
 * Returns the id of the running process as text through a lazily created single instance, logging
 * instead of throwing.
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.interfaces.IAppLogger;

public class ProcessesUtil {
    private static final String TAG = ProcessesUtil.class.getName();

    private static volatile ProcessesUtil processesUtil = null;

    public static ProcessesUtil getInstance() {
        if (processesUtil == null) {
            processesUtil = new ProcessesUtil();
        }
        return processesUtil;
    }

    private ProcessesUtil() {
    }

    /**
     * The id of this process as text; "" (logged) on error.
     */
    public String getMyOwnProcessIdAsSafe(IAppLogger appLogger) {
        String result = "";
        try {
            // ProcessHandle.current().pid() reports the id of this JVM process, for example
            // "4212".
            result = String.valueOf(ProcessHandle.current().pid());
        } catch (Throwable ex) {
            // A missing logger drops the error, and the caller gets "".
            if (appLogger != null) {
                appLogger.logError(TAG, "", ex);
            }
        }
        return result;
    }
}
