/*
 * Starts the player process and keeps it alive. main creates the singleton, and startAppAsSafe
 * sets up the AppWrapper, logger, Rx helpers and JavaFX thread on the calling thread. It then
 * hands initAtBackThread to a background task and parks the main thread in an endless sleep loop.
 * initAtBackThread reads spOptions.json into PlayerProcessOptions and stores it in AppWrapper. It
 * points JNA at libVLC, starts the command, sound-cache, UI and web-server parts, and finally
 * either the dev test path or the exchange and observer threads. The order matters because later
 * steps read the logger and options that earlier steps register.
 */
package com.fm.spproc.start;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.core.PlayerProcessOptions;
import com.fm.core.interfaces.ISoundApplier;
import com.fm.core.interfaces.ISoundCacheData;
import com.fm.jsonlib.JSONObject;
import com.fm.libcore4all.core.AppLoggerSystemOut;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.enums.DevEnum;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.JavaSystemProps;
import com.fm.libcore4all.utils.ProcessesUtil;
import com.fm.libcore4all.utils.StringUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;
import com.fm.libcore4all.utils.asynctask.RxUtils;
import com.fm.providers.SoundCacheProvider;
import com.fm.spproc.core.SoundCacheDataImpl;
import com.fm.spproc.core.utils.CustomExit;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.components.VlcVideoPlayer;
import com.fm.spproc.desktop.provider.AppWrapper;
import com.fm.spproc.desktop.provider.ClientWebServer;
import com.fm.spproc.desktop.provider.CmdExecQueueProvider;
import com.fm.spproc.desktop.provider.CmdsExchangeQueueProvider;
import com.fm.spproc.desktop.provider.HumanCmdChecker;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.ServerProcessObserveProvider;
import com.sun.jna.NativeLibrary;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import uk.co.caprica.vlcj.binding.support.runtime.RuntimeUtil;

/*
 * Запуск приложения.
 * настройки прочитываются из файла spOptions.json в текущей рабочей директории
 * */
public class Main {

    private static final String TAG = Main.class.getName();

    /**
     * Chooses between the HumanCmdChecker test path and starting the exchange and observer
     * threads; VisualApp also reads it to decide whether the main window stays visible.
     */
    private boolean devMode = false;//флаг для тестирования внедрения нового функционала
    private VisualApp visualApp = null;

    //singleton
    private static Main main = null;

    public static void main(String[] args){
        // Printed to standard output because no app logger exists yet at this point.
        System.out.println("workingDir = " + new File(".").getAbsolutePath());
        // Assigned before startup so that Main.getMain() is non-null when VisualApp reads
        // isDevMode during background init.
        main = new Main();
        main.startAppAsSafe();
    }

    private Main(){

    }

    /*
    Инициализирует служебные классы, запускает остальную инициализацию в фоновом потоке
    и держит главный поток в бесконечном ожидании.
    */
    public void startAppAsSafe(){
        // Set before anything touches AWT, since AWT reads this property when its toolkit first
        // loads.
        System.setProperty("java.awt.headless", "true");

        try{
            // Must come first: it registers the AppWrapper with Provider, which makes
            // getAppLogger() usable, and initializes AsyncRXTask before the call below relies on
            // it.
            initLoggersAnOtherServitorClasses();

            AsyncRXTask.doInBackgroundAsSafe(() -> initAtBackThread());
        }catch(Throwable ex){
            ex.printStackTrace();
            // The logger may still be null if the failure happened before Provider.initWrappers
            // ran.
            if (getAppLogger() != null){
                getAppLogger().logError(TAG, "", ex);
            }
            // Status 1, so a failed startup ends the process instead of falling into the wait loop
            // below.
            System.exit(1);
        }

        // Keeps the main thread alive; the process ends through System.exit or CustomExit rather
        // than by leaving this loop.
        while(true){
            getThreadUtils().safeSleep(500);
        }
    }

    protected void initAtBackThread() throws Throwable{
        ThreadType.checkNoVisualThread();
        getAppLogger().info(TAG, "initAtBackThread begin");

        // Uses a standalone System.out logger rather than the provider logger.
        getJavaFxUtilsIV().correctJavaLibPathWhenStartingAsSafe(new AppLoggerSystemOut());

        // Second AppWrapper init stage; init1InAnyThread already ran in
        // initLoggersAnOtherServitorClasses.
        getAppWrapper().init2InBackThread();
        PlayerProcessOptions playerProcessOptions = readPlayerProcessOptions();
        // Stored before any reader runs: addDebugInfoAboutMeAsSafe, getPlayerProcessOptions and
        // VisualApp all fetch the options from AppWrapper.
        getAppWrapper().setPlayerProcessOptions(playerProcessOptions);

        addDebugInfoAboutMeAsSafe();

        final String vlcPath = playerProcessOptions.getFullPathToLibVlc();
        // Registers the configured directory for the platform's libVLC library name, so this has
        // to happen before VisualApp or any player loads libVLC.
        NativeLibrary.addSearchPath(RuntimeUtil.getLibVlcLibraryName(), vlcPath);

        getCmdExecQueueProvider().startThread();

        // Done before VisualApp starts, so the sound provider is ready when players appear.
        initSoundCacheProvider();

        visualApp = new VisualApp();
        visualApp.start();
        ClientWebServer.restart();
        getPlayerProcessOptions().getFullUrlToPostCmdsByServer();

        if (devMode){
            initAtBackThreadToTests();
        }else{
            //не test
            getCmdsExchangeQueueProvider().startThread();
            getServerProcessObserveProvider().startThread();
        }

        getAppLogger().info(TAG, "initAtBackThread end");
    }

    protected CmdsExchangeQueueProvider getCmdsExchangeQueueProvider() {
        return CmdsExchangeQueueProvider.getInstance();
    }

    protected ServerProcessObserveProvider getServerProcessObserveProvider() {
        return ServerProcessObserveProvider.getInstance();
    }

    protected CmdExecQueueProvider getCmdExecQueueProvider() {
        return CmdExecQueueProvider.getInstance();
    }

    /*
     * Читает настройки процесса из файла spOptions.json в текущей директории.
     * */
    protected PlayerProcessOptions readPlayerProcessOptions() throws Throwable{
        ThreadType.checkNoVisualThread();
        // For example, a current dir of /opt/sp resolves to /opt/sp/spOptions.json.
        Path fullPathToOptions = Paths.get(JavaSystemProps.getInstance().getCurrentDir()).resolve("spOptions.json");
        // A missing or unreadable file throws here, and the exception propagates out of
        // initAtBackThread.
        List<String> lines = Files.readAllLines(fullPathToOptions, StandardCharsets.UTF_8);
        // Joins the lines with an empty separator, so ["{", "\"a\":1}"] becomes "{\"a\":1}";
        // dropping the line breaks does not change valid JSON outside string values.
        String readedLine = StringUtils.join(lines, "", false);
        return PlayerProcessOptions.createByJsonAsSafe(getAppLogger(), Provider.getAppWrapper().getJacksonMapper(), readedLine);
    }

    protected void initLoggersAnOtherServitorClasses() throws Throwable{
        System.out.println("initLoggersAnOtherServitorClasses: before createAppLoggerDebugClass()");
        AppWrapper appWrapper = new AppWrapper();
        appWrapper.init1InAnyThread();
        // After this call, the static Provider accessors used throughout both classes resolve to
        // this AppWrapper.
        Provider.initWrappers(appWrapper);
        getAppLogger().info(TAG, "initLoggersAnOtherServitorClasses...");
        RxUtils.init(getAppLogger());
        // Background results are delivered on the JavaFX platform thread.
        AsyncRXTask.init(JavaFxScheduler.platform(), getAppLogger());

        initJavaFxVisualThread();
        // Runs after the JavaFX thread exists, so ThreadType can tell the visual thread apart in
        // checkNoVisualThread.
        ThreadType.init(getJavaFxUtilsIV());
    }

    /**
     * инициализация JavaFx UI Thread.
     */
    protected void initJavaFxVisualThread(){
        JavaFxUtilsIV.getInstance().initJavaFxThread();
        // A fixed 500 ms pause that gives the JavaFX thread time to come up before anything is
        // posted to it.
        getThreadUtils().safeSleep(500);
    }

    protected JavaFxUtilsIV getJavaFxUtilsIV() {
        return JavaFxUtilsIV.getInstance();
    }

    public static Main getMain(){
        return main;
    }

    protected ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    public PlayerProcessOptions getPlayerProcessOptions() {
        return getAppWrapper().getPlayerProcessOptions();
    }

    /**
     * Стандартная точка выхода из приложения.
     */
    public static void exitByApplication(){
        // Always exits with status 0, through CustomExit.
        CustomExit.getInstance().exitWithCode(getAppLogger(), 0);
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    protected ObjectMapper getJacksonMapper(){
        return getAppWrapper().getJacksonMapper();
    }

    /**
     * Logs the process id and the parsed options as JSON; failures are only logged and do not stop
     * startup.
     */
    protected void addDebugInfoAboutMeAsSafe(){
        try{
            final String myProcessId = ProcessesUtil.getInstance().getMyOwnProcessIdAsSafe(getAppLogger());
            final JSONObject readedOpts = getPlayerProcessOptions().createJsonByMe(getJacksonMapper());
            final String message = String.format("info about me: myProcessId = %s", myProcessId)
                    + "\nreadedOptions = " + readedOpts.toString();
            getAppLogger().info(TAG, message);
        }catch(Throwable ex){
            getAppLogger().logError(TAG, "", ex);
        }
    }

    protected SoundCacheProvider getSoundCacheProvider() {
        return SoundCacheProvider.getInstance();
    }

    protected VlcVideoPlayer getVlcVideoPlayer() {
        return VlcVideoPlayer.getInstance();
    }

    protected AppWrapper getAppWrapper(){
        return Provider.getAppWrapper();
    }

    /**
     * Инициализация провайдера кэширования звука.
     */
    protected void initSoundCacheProvider() throws Throwable{
        ThreadType.checkNoVisualThread();
        ISoundCacheData iSoundCacheData = new SoundCacheDataImpl();

        // Routes sound-option changes to every active VLC player; exceptions are logged here so
        // they do not propagate into SoundCacheProvider.
        ISoundApplier iSoundApplier = new ISoundApplier(){
            @Override
            public void applyNewSoundOptionsToAllPlayers(){
                try{
                    getVlcVideoPlayer().applyNewSoundOptionsToAllActivePlayers();
                }catch(Throwable ex){
                    getAppLogger().logError(TAG, "", ex);
                }
            }
        };

        getSoundCacheProvider().init(getAppLogger(), iSoundCacheData, iSoundApplier, JavaFxScheduler.platform());
    }

    public VisualApp getVisualApp() {
        return visualApp;
    }

    public boolean isDevMode() {
        return devMode;
    }

    /**
     * В этом методе вынесено поведение для тестирования внедрения новых возможностей.
     * @throws Throwable
     */
    protected void initAtBackThreadToTests() throws Throwable {
        ThreadType.checkNoVisualThread();
        // Logs the DevEnum name at error level as a marker, not as a real failure.
        getAppLogger().logError(TAG, DevEnum.NEED_TO_REMOVE_BEFORE_COMMIT.getName(), null);
        new HumanCmdChecker().checkFirstLoad();
    }
}
