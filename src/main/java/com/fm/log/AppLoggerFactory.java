/*
 * Builds the file logger for a separate process from a folder, a level and version parts joined
 * into a file name prefix.
 */
package com.fm.log;

import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.log.core.enums.LogLevelTypes;

public class AppLoggerFactory {

    /**
     * A file logger for a separate process: it writes daily files under logDirParent once
     * startLoggers has been called.
     */
    public static IAppLogger createIAppLoggerForSeparateProcess(String logDirParent, LogLevelTypes level,
                                                                boolean isAndroid, String brandName,
                                                                String versionNameLastNumberAndr,
                                                                String versionCode) {
        // The parts are concatenated as given, so "app", "3" and "12" give "app_312"; a null part
        // turns into the text "null".
        String fileNamePrefix = brandName + "_" + versionNameLastNumberAndr + versionCode;
        return new FileAppLogger(logDirParent, fileNamePrefix, level);
    }
}
