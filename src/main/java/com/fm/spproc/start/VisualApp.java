/*
 * Builds and shows the JavaFX user interface from a background thread and posts each stage change
 * to the JavaFX thread with waiting publish calls. A 1x1 transparent utility stage is created
 * first and made the owner of the MainStage, and implicit exit is turned off. The main stage is
 * placed at the top-left corner and shown: in front in dev mode, otherwise iconified and sent to
 * the back. start then polls until the stage is showing and, outside dev mode, hides it again.
 * Errors in this sequence are logged, not rethrown, so Main's startup carries on.
 */
package com.fm.spproc.start;

import com.fm.core.BuildConfigHelper;
import com.fm.core.PlayerProcessOptions;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.OSValidator;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.core.utils.Win32Funcs;
import com.fm.spproc.desktop.components.stages.MainStage;
import com.fm.spproc.desktop.provider.Provider;

import java.util.Objects;

import javafx.application.Platform;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class VisualApp{
    //* All this methods except getPrimaryStage() invokes only at a background thread!!
    private static final String TAG = VisualApp.class.getName();

    /**
     * With 500 ms sleeps between checks, this allows about 20 polls before giving up.
     */
    private static final int MAX_WAITING_TIME_TO_SHOW_PRIMARY_STAGE_MS = 10000;

    protected Stage invisibleStage = null;
    protected MainStage primaryStage = null;

    public void start() throws Throwable {
        ThreadType.checkNoVisualThread();
        loadGuiInBackThread();
    }

    /**
     * Создание визуального интерфейса и отображение его пользователю.
     */
    private void loadGuiInBackThread() throws Throwable{
        ThreadType.checkNoVisualThread();
        loadNewDesign2024();
    }

    protected void loadNewDesign2024() throws Throwable{
        try{
            BuildConfigHelper.getInstance().getDesignVersion();

            // Needed first because initOwner must be called before a stage is shown.
            invisibleStage = createAndShowInvisibleStage();

            primaryStage = MainStage.createInstance();
            primaryStage.initOwner(invisibleStage);
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()-> {
                Platform.setImplicitExit(false);//чтобы после скрытия всех окон приложение не завершилось.
            });

            // Read once on this thread and captured by the lambda below.
            boolean devMode = Main.getMain().isDevMode();
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                // ставим окно в левый верхний угол экрана.
                primaryStage.setX(0.0);
                primaryStage.setY(0.0);

                if (devMode){
                    primaryStage.setIconified(false);
                    primaryStage.show();
                    primaryStage.toFront();
                }else{
                    primaryStage.setIconified(true);
                    primaryStage.show();
                    primaryStage.toBack();
                }
            });

            /*
            Ждём, пока primaryStage будет показан.
             */
            waitUntilPrimaryStageWillShown(primaryStage);
            // Once shown, the stage is hidden and un-iconified outside dev mode, so a later show()
            // brings it up as a normal window.
            if (!devMode){
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                    primaryStage.hide();
                    primaryStage.setIconified(false);
                });
            }
        }catch(Throwable ex){
            // Only logged, so start() returns normally even when the UI failed and primaryStage
            // may be null.
            getAppLogger().logError(TAG, "", ex);
        }
    }

    protected void waitUntilPrimaryStageWillShown(Stage stage) throws Throwable {
        ThreadType.checkNoVisualThread();

        Objects.requireNonNull(stage);

        final long startTime = System.currentTimeMillis();
        boolean exit = false;

        while(!exit){
            // Sleeps before the first check, so the wait always lasts at least 500 ms.
            getThreadUtils().safeSleep(500);

            if (stage.isShowing()){
                exit = true;
            }

            final long currTime = System.currentTimeMillis();
            final long diffMs = currTime - startTime;
            // For example, if the stage is still hidden after the 20th sleep (diffMs about 10000),
            // this throws, and loadNewDesign2024's catch logs it.
            if (!exit && diffMs >= MAX_WAITING_TIME_TO_SHOW_PRIMARY_STAGE_MS){
                final String message = "waitUntilPrimaryStageWillShown: Something wrong!!. The primaryStage not shown very long time! "
                        + String.format("\n waitinTime = %s ms, max time = %s ms", diffMs, MAX_WAITING_TIME_TO_SHOW_PRIMARY_STAGE_MS);
                throw new Exception(message);
            }
        }
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    private StyleController getStyleController() {
        return StyleController.getInstance();
    }

    protected OSValidator getOSValidator(){
        return OSValidator.getInstance();
    }

    protected ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected JavaFxUtilsIV getJavaFxUtilsIV() {
        return JavaFxUtilsIV.getInstance();
    }

    protected PlayerProcessOptions getPlayerProcessOptions() {
        return Provider.getAppWrapper().getPlayerProcessOptions();
    }

    protected Win32Funcs getWin32Funcs(){
        return Win32Funcs.getInstance();
    }

    protected MainStage reInitOwnerIfPossible(MainStage mainStage) throws Throwable{
        ThreadType.checkNoVisualThread();

        boolean useWin32FuncsToInitOwner = false;
        final boolean winOS = OSValidator.getInstance().isWindows();
        final long lhwndServerWindow = getPlayerProcessOptions().getLhwndServerWindow();
        // For example, on a non-Windows OS or with a handle of 0, the stage is returned without an
        // owner change.
        if (winOS && lhwndServerWindow > 0){
            useWin32FuncsToInitOwner = true;
        }
        if (useWin32FuncsToInitOwner){
            getWin32Funcs().setOwnerByHwndInBackThreadAsSafe(mainStage, lhwndServerWindow);
        }
        return mainStage;
    }

    protected Stage createAndShowInvisibleStage() throws Throwable {
        ThreadType.checkNoVisualThread();

        // A holder is used because the lambda cannot assign a local; the waiting publish ensures
        // the stage is set before getObject reads it.
        final Model<Stage> resultModel = new Model<>(null);
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            Stage stage = new Stage();
            stage.initStyle(StageStyle.UTILITY);
            stage.setWidth(1);
            stage.setHeight(1);
            stage.setMaxHeight(1);
            stage.setMaxWidth(1);
            // A zero-opacity, 1x1 stage at the origin stays effectively invisible while still
            // serving as a shown owner window.
            stage.setOpacity(0);
            stage.setX(0);
            stage.setY(0);
            stage.show();
            stage.toBack();

            resultModel.setObject(stage);
        });

        return resultModel.getObject();
    }

    /**
     * Returns null before start() or if loadNewDesign2024 failed before creating the stage.
     */
    public MainStage getPrimaryStage() {
        return primaryStage;
    }
}
