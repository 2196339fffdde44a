/*
 * Builds and drives the app's main window across two threads. createInstance runs on a background
 * thread: it constructs the Stage on the JavaFX thread, builds the root pane and scene, sizes the
 * window, and then wires the window listeners back on the JavaFX thread. Most public methods also
 * expect a background thread. They push stage changes onto the JavaFX thread with
 * publishInMainThreadAsSafeWithWaiting and then ask the root pane to repaint. The fade methods
 * share the two fader fields, and each new fade cancels any fader still running before it starts
 * its own.
 */
package com.fm.spproc.desktop.components.stages;

import com.fm.core.FadeInOpacityCmdParam;
import com.fm.core.FadeOutOpacityCmdParam;
import com.fm.core.SetCoordsXYCmdParam;
import com.fm.core.SetSizesCmdParam;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.enums.ShowOrHideCursorSrc;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.core.utils.ResourceHelper;
import com.fm.spproc.desktop.components.MainStageRootPane;
import com.fm.spproc.desktop.components.OpacityFader;
import com.fm.spproc.desktop.components.VlcVideoPlayer;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.start.Main;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class MainStage extends Stage {

    private static final String TAG = MainStage.class.getName();

    public static final String IMAGE_APP_ICO_BIG = "app_icon.png";

    private static final long DELAY_BEFORE_AUTO_MOSE_MOVEMENT_MS = 10000L;

    private MainStageRootPane mainStageRootPane;

    /**
     * Each field keeps the most recently created fader so cancelFadeOpacityAnimators can stop it;
     * a new fade replaces the reference rather than reusing the old fader.
     */
    private OpacityFader fadeInOpacityAnimator;
    private OpacityFader fadeOutOpacityAnimator;

    public static MainStage createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();
        // The stage is built inside a lambda on the JavaFX thread, so this holder carries it back
        // out; it is read right after the waiting call returns.
        Model<MainStage> mainStageModel = new Model<>(null);
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            mainStageModel.setObject(new MainStage());
        });
        MainStage stage = mainStageModel.getObject();

        // Must run before the block below, because addResizingAbility and the repaint listeners
        // call getMainStageRootPane, which is set here.
        stage.initInBackThread();

        stage.setMinWidth(MainStageRootPane.MIN_SIZE.getX());
        stage.setMinHeight(MainStageRootPane.MIN_SIZE.getY());
        // In dev mode the window takes the preferred size; otherwise it fills the bounds of the
        // screen it is on, so a 1920x1080 screen gives a 1920x1080 window.
        if (MainStage.getMain().isDevMode()) {
            stage.setWidth(MainStageRootPane.PREF_SIZE.getX());
            stage.setHeight(MainStageRootPane.PREF_SIZE.getY());
        } else {
            Screen currScreen = JavaFxUtilsIV.getWindowScreen(stage);
            stage.setWidth(currScreen.getBounds().getWidth());
            stage.setHeight(currScreen.getBounds().getHeight());
        }

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            stage.setFullScreen(false);
            stage.getMainStageRootPane().addResizingAbility();
            // Maximizing switches to full screen and un-maximizing leaves it, so the maximized
            // state is the only way in or out of full screen.
            stage.maximizedProperty().addListener((observable, oldValue, newValue) -> {
                getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                    stage.setFullScreen(newValue);
                });
            });

            // The close request logs a marker message and then, in finally, always ends the JavaFX
            // platform and the JVM, even if logging throws.
            stage.setOnCloseRequest((WindowEvent event) -> {
                try {
                    final String message = "before syste.exit(0) at\n"
                            + " src/main/java/app/controllers/component/MainStage.java\n"
                            + " stage.setOnCloseRequest()";
                    getAppLogger().logError(TAG, message, null);
                } catch (Throwable ex) {
                    getAppLogger().logError(TAG, "", ex);
                } finally {
                    Platform.exit();
                    System.exit(0);
                }
            });
            stage.addEventHandler(KeyEvent.KEY_PRESSED, createKeyPressedEventHandler(stage));

            {//disable default FullScreen exit behavior (by press ESC button)
                // With NO_MATCH and an empty hint, ESC cannot leave full screen and no exit hint
                // is shown.
                stage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
                stage.setFullScreenExitHint("");
            }

            // The transparent style pairs with the transparent scene fill set in
            // createSceneForMainStage, so areas the root pane does not paint stay see-through; the
            // style is set before the stage is ever shown.
            stage.initStyle(StageStyle.TRANSPARENT);

            stage.getIcons().add(ResourceHelper.getInstance().getImageFromResourceByName(IMAGE_APP_ICO_BIG));

            // Repaints once the window is first shown.
            stage.setOnShown(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent windowEvent) {
                    stage.getMainStageRootPane().addEventToRepaintAsSafe();
                }
            });

            stage.iconifiedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean>  observableValue,
                      Boolean aBoolean, Boolean newVal) {
                    try {
                        // A false new value means the window was restored from the taskbar, so the
                        // content is repainted; a null value would fail on unboxing and be logged
                        // by the catch below.
                        if (newVal == false) {
                            stage.getMainStageRootPane().addEventToRepaintAsSafe();
                        }
                    } catch (Throwable ex) {
                        getAppLogger().logError(TAG, "", ex);
                    }
                }
            });

        });
        return stage;
    }

    private MainStage() {
        super();
    }

    /**
     * Order matters: the settings hook runs first, then the root pane is created off the JavaFX
     * thread, and only then is the scene built on the JavaFX thread, because
     * createSceneForMainStage checks that it is on that thread.
     */
    protected void initInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();
        createSettingsForMe();
        this.mainStageRootPane = MainStageRootPane.createInstance();
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            this.setScene(createSceneForMainStage());
        });
    }

    protected Scene createSceneForMainStage() throws Throwable {
        ThreadType.checkVisualThread();
        Scene scene = getStyleController().createNewScene(this.getMainStageRootPane());
        scene.setFill(Color.TRANSPARENT);
        return scene;
    }

    public MainStageRootPane getMainStageRootPane() {
        return mainStageRootPane;
    }

    protected static IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    protected StyleController getStyleController() {
        return StyleController.getInstance();
    }

    /**
     * Empty hook called before the root pane exists; subclasses may override it to prepare
     * settings.
     */
    protected void createSettingsForMe() {
    }

    protected static JavaFxUtilsIV getJavaFxUtilsIV() {
        return JavaFxUtilsIV.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected static EventHandler<KeyEvent> createKeyPressedEventHandler(final MainStage stage) {
        return new EventHandler<KeyEvent>() {
            // While one key press is still being handled in the background, further presses are
            // dropped; the flag is set back in finally even when the handler throws.
            boolean enableToExec = true;

            @Override
            public void handle(KeyEvent keyEvent) {
                if (enableToExec) {
                    enableToExec = false; //about nested recursion
                    AsyncRXTask.doInBackgroundAsSafe(() -> {
                        try {
                            onKeyPressedInStage(stage, keyEvent);
                        } catch (Throwable ex) {
                            throw ex;
                        } finally {
                            enableToExec = true;
                        }
                    });
                }
            }
        };
    }

    /**
     * Any Throwable here, including a failed thread check, is logged and not rethrown.
     */
    protected static void onKeyPressedInStage(MainStage stage, KeyEvent keyEvent) {
        try {
            ThreadType.checkNoVisualThread();
            MainStage.getMain().isDevMode();
        } catch (Throwable ex) {
            getAppLogger().logError(TAG, "", ex);
        }
    }

    protected static Main getMain () {
        return Main.getMain();
    }

    public void updateSizesInBackThread(final SetSizesCmdParam param) throws Throwable {
        ThreadType.checkNoVisualThread();
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            setWidth(param.getWidth());
            setHeight(param.getHeight());
        });
        // The repaint is requested only after the waiting call has applied the new size.
        getMainStageRootPane().addEventToRepaintAsSafe();
    }

    public void updateCoordsInBackThread(final SetCoordsXYCmdParam param) throws Throwable {
        ThreadType.checkNoVisualThread();
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            setX(param.getPointFM().getX());
            setY(param.getPointFM().getY());
        });
        getMainStageRootPane().addEventToRepaintAsSafe();
    }

    /**
     * Opacity level used as fully visible by the fade-in target, the fade-out start and the
     * instant fade-in.
     */
    protected float getActualMaxOpacityValue() {
        return 1f;
    }

    /**
     * Opacity level used by the instant fade-out when both delay and duration are zero.
     */
    protected float getActualMinOpacityValue() {
        return 0f;
    }

    /**
     * Fades from the caller's start opacity up to getActualMaxOpacityValue after the given delay
     * and over the given duration.
     */
    protected OpacityFader createFadeInOpacityAnimator (
                                            final long delay,
                                            final long duration,
                                            final float minOpacityOf0to1) {
        return new OpacityFader(this, delay, duration, null) {

            @Override
            protected float getFromValueOf0to1() {
                return minOpacityOf0to1;
            }

            @Override
            protected float getToValueOf0to1() {
                return MainStage.this.getActualMaxOpacityValue();
            }
        };
    }

    protected OpacityFader createFadeOutOpacityAnimator (
                                                final long delay,
                                                final long duration,
                                                final float endOpacityFrom0to1,
                                                final RunnableAsSafe actionWhenDone) {
        return new OpacityFader(this, delay, duration, actionWhenDone) {
            @Override
            protected float getFromValueOf0to1() {
                return MainStage.this.getActualMaxOpacityValue();
            }

            @Override
            protected float getToValueOf0to1() {
                // The end opacity is relative to the start: with a max of 1 and an end of 0.3 the
                // stage stops at 0.3, and with a max of 0.8 it would stop at 0.24.
                return endOpacityFrom0to1 * getFromValueOf0to1();
            }
        };
    }

    /**
     * Only faders that report as started are cancelled; the field references are kept until a new
     * fade replaces them.
     */
    public void cancelFadeOpacityAnimators () {
        if ((fadeInOpacityAnimator != null) && fadeInOpacityAnimator.isStarted()) {
            fadeInOpacityAnimator.cancel();
        }
        if ((fadeOutOpacityAnimator != null) && fadeOutOpacityAnimator.isStarted()) {
            fadeOutOpacityAnimator.cancel();
        }
    }

    public void fadeInOpacityProc(final FadeInOpacityCmdParam param) throws Throwable {

        ThreadType.checkNoVisualThread();

        {//Reset Latest Animations
            cancelFadeOpacityAnimators();
        }

        // The delay is derived from the requested system start time. Only when both delay and
        // duration are zero is the opacity set at once; for example, delay 0 and duration 500
        // still runs a fader.
        long delay = VlcVideoPlayer.determineFadeInFadeOutDelay(param.getSystemTimeToFadeStartMs());
        long duration = param.getFadeInOutDuration();
        if (delay == 0 && duration == 0) {
            // The instant path ignores the requested start opacity and jumps straight to the max
            // value.
            setOpacityInAnyThread(getActualMaxOpacityValue());
        } else {
            fadeInOpacityAnimator = createFadeInOpacityAnimator(delay, duration, param.getStartOpacityFrom0to1());
            fadeInOpacityAnimator.start();
        }
    }

    /**
     * Unlike fadeInOpacityProc, this method makes no thread check before it starts.
     */
    public void fadeOutOpacityProc(final FadeOutOpacityCmdParam param) {

        cancelFadeOpacityAnimators();

        long delay = VlcVideoPlayer.determineFadeInFadeOutDelay(param.getSystemTimeToFadeStartMs());
        float endOpacityFrom0to1 = param.getEndOpacityFrom0to1();
        long duration = param.getFadeInOutDuration();

        if (delay == 0 && duration == 0) {
            // The instant path goes to the min value and ignores endOpacityFrom0to1, so it can end
            // lower than the animated path would.
            setOpacityInAnyThread(getActualMinOpacityValue());
        } else {
            fadeOutOpacityAnimator = createFadeOutOpacityAnimator(delay, duration, endOpacityFrom0to1, null);
            fadeOutOpacityAnimator.start();
        }
    }

    /**
     * Callable from any thread, because the opacity change is always pushed onto the JavaFX
     * thread.
     */
    public void setOpacityInAnyThread (double newOpacity) {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            setOpacity(newOpacity);
        });
    }

    public void toFrontByOtherProcessCmdInBackThread () throws Throwable {
        ThreadType.checkNoVisualThread();
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            // Setting always-on-top before toFront raises the window above other apps' windows;
            // the background task below later clears always-on-top so the window does not stay
            // pinned.
            setAlwaysOnTop(true);
            toFront();
        });
        AsyncRXTask.doInBackgroundAsSafe(() -> {
            getThreadUtils().safeSleep(200L); //give the stage time to come to front before releasing always-on-top
            // The cursor is shown only after the sleep, once the window has been brought forward.
            getMainStageRootPane().sendCmdToShowCursor(ShowOrHideCursorSrc.MainStage_toFrontByOtherProcessCmdInBackThread);
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                setAlwaysOnTop(false);
            });
        });
    }

    public void showVideoPlayerFtHideBgImage() throws Throwable {
        ThreadType.checkNoVisualThread();
        // The root pane is only set once initInBackThread has run, so before that these calls do
        // nothing.
        if (mainStageRootPane != null) {
            mainStageRootPane.showVideoPlayerFtHideBgImage();
        }
    }

    public void hideVideoPlayerFtShowBgImage() throws Throwable {
        ThreadType.checkNoVisualThread();
        if (mainStageRootPane != null) {
            mainStageRootPane.hideVideoPlayerFtShowBgImage();
        }
    }

}
