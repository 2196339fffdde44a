/*
 * Shuts down the application through one lazily created shared instance. The instance first
 * force-stops the child processes held by PlayersHolder, then stops the JavaFX platform, and
 * finally ends the JVM with the given exit code.
 */
package com.fm.spproc.core.utils;

import com.fm.core.PlayersHolder;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import javafx.application.Platform;

public class CustomExit {

    private static volatile Model<CustomExit> customExitModel =
        new Model<CustomExit>(null);

    /**
     * The instance is created under the holder's lock, so callers arriving at the same time for
     * the first call receive the same object.
     */
    public static CustomExit getInstance() {
        CustomExit result = null;
        synchronized (customExitModel) {
            result = customExitModel.getObject();
            if (result == null) {
                result = new CustomExit();
                customExitModel.setObject(result);
            }
        }

        return result;
    }

    /**
     * Child processes are stopped first because nothing placed after System.exit runs.
     */
    public void exitWithCode(IAppLogger appLogger, int code) {
        getPlayersHolder().destroyAllChildProcessesForceAsSafe(appLogger);
        Platform.exit();
        System.exit(code);
    }

    protected PlayersHolder getPlayersHolder() {
        return PlayersHolder.getInstance();
    }

}
