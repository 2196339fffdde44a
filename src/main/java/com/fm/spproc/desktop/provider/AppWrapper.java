/*
 * Holds the shared services of the separate player process: a file logger, a Jackson mapper, the
 * player process options, a visual updater provider and the localized strings. Setup is split into
 * two calls: init1InAnyThread creates and starts the logger, then init2InBackThread, which must
 * not run on the visual thread, creates the visual updater provider. The logger and provider
 * getters return null until their step has run, and the options getter returns null until the
 * setter is called. The mapper and the strings are built on first request and then reused.
 */
package com.fm.spproc.desktop.provider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.BuildConfigHelper;
import com.fm.core.PlayerProcessOptions;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.JacksonMapper;
import com.fm.libcore4all.utils.JavaSystemProps;
import com.fm.libcore4all.utils.OSValidator;
import com.fm.log.AppLoggerFactory;
import com.fm.log.core.enums.LogLevelTypes;
import com.fm.platform.wrappers.LocaleStringsBase;
import com.fm.spproc.core.PlatformStrings;

import java.io.File;
import java.util.Locale;

public class AppWrapper {


    private static final String LOG_DIR_NAME = "sp.logs";

    private IAppLogger appLogger = null;
    private ObjectMapper jacksonMapper;

    private PlayerProcessOptions playerProcessOptions;

    private VisualUpdaterProvider visualUpdaterProvider = null;
    private PlatformStrings platformStrings = null;

    public AppWrapper() {
    }

    public void init1InAnyThread() throws Throwable {
        LogLevelTypes logLevel = LogLevelTypes.DEBUG;

        // Logs go into an "sp.logs" folder under the process's current directory, resolved to an
        // absolute path before being handed to the logger factory.
        String logDirParent
                = new File(JavaSystemProps.getInstance().getCurrentDir(), LOG_DIR_NAME).getAbsolutePath();

        // Fixed identification values passed to the logger factory for this separate process.
        String brandName = "spplayer";
        String versionNameLastNumberAndr = "vn";
        String versionCode = "1";

        appLogger = AppLoggerFactory.createIAppLoggerForSeparateProcess(
                logDirParent, logLevel, OSValidator.getInstance().isAndroid(), brandName,
                versionNameLastNumberAndr, versionCode);
        // The logger is started at once, so later code can log through getAppLogger.
        getAppLogger().startLoggers();
    }

    public void init2InBackThread() throws Throwable {
        // Throws when called on the visual thread, so the provider is only ever built from a
        // background thread.
        ThreadType.checkNoVisualThread();
        visualUpdaterProvider = new VisualUpdaterProvider();
    }

    public IAppLogger getAppLogger() {
        return appLogger;
    }

    public ObjectMapper getJacksonMapper() {
        // The mapper is created on the first call and the same instance is returned afterwards.
        if (jacksonMapper == null) {
            jacksonMapper = JacksonMapper.createJacksonMapper();
        }
        return jacksonMapper;
    }


    public PlayerProcessOptions getPlayerProcessOptions() {
        return playerProcessOptions;
    }

    public void setPlayerProcessOptions(PlayerProcessOptions playerProcessOptions) {
        this.playerProcessOptions = playerProcessOptions;
    }

    public VisualUpdaterProvider getVisualUpdaterProvider() {
        return visualUpdaterProvider;
    }


    public LocaleStringsBase getStrings() {
        // The work below runs only on the first call, so a later change to the build's language
        // settings does not reload the strings.
        if (platformStrings == null) {
            platformStrings = PlatformStrings.getInstance();

            BuildConfigHelper buildConfigHelper = BuildConfigHelper.getInstance();

            // The JVM default locale is replaced only when the build is limited to one language,
            // and this happens before initStringsAndArrays runs.
            if (buildConfigHelper.isNeedJustOneLanguage()) {
                Locale locale = new Locale(buildConfigHelper.getLocaleName());
                Locale.setDefault(locale);
            }

            platformStrings.initStringsAndArrays();
        }
        return platformStrings;
    }
}
