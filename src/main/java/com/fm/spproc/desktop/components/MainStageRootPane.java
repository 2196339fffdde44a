/*
 * Root pane of the main stage: an anchor pane that stretches a scroll pane over itself, with a
 * RootStackPane as the scroll content. That stack pane's first child is the preloader during setup
 * and the video pane afterwards. initCore starts a background loop that polls a repaint counter
 * once a second. Resize gestures and window-size changes add to that counter, and each non-empty
 * poll queues one event on the visual updater provider; the event fits the stack pane to the
 * scroll pane and repaints the active pane. Player updates are also wrapped in queued events and
 * forwarded to the video pane, while a few calls reach it directly on the caller's thread, which
 * must not be the visual thread.
 */
package com.fm.spproc.desktop.components;

import com.fm.core.UpdateNextTrackCmdParam;
import com.fm.core.UpdatePlayerInfoCmdParam;
import com.fm.core.UpdatePlayerPositionCmdParam;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.core.interfaces.IRepaintMe;
import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.OSValidator;
import com.fm.libcore4all.utils.ObjectUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;
import com.fm.spproc.core.JfxMoveAbility;
import com.fm.spproc.core.JfxResizeAbility;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.enums.ShowOrHideCursorSrc;
import com.fm.spproc.core.interfaces.IWindowForJfxMoveAbility;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;
import com.fm.spproc.start.Main;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Window;

public class MainStageRootPane extends AnchorPane {

    private static final String TAG = MainStageRootPane.class.getName();

    /**
     * Minimum and preferred size are both 1205 by 800; MIN_SIZE is also the lower bound handed to
     * the resize ability in initCore.
     */
    public static final PointFM MIN_SIZE = new PointFM(1205, 800);
    public static final PointFM PREF_SIZE = new PointFM(1205, 800);

    /**
     * Pause before each pass of the background loop in visualControllerProc, so a repaint request
     * waits at most about one second before it is flushed.
     */
    private static final long VISUAL_CONTROLLER_SERVICE_INTERVAL_MILLIS = 1000;

    /**
     * Compared with the caller string that boundsChangedProcAsSafe passes into
     * repaintMeFuncInBackThread; that literal and this constant must stay identical.
     */
    private static final String REPAINT_CALLER_ETALON = "boundsChangedProcAsSafe";

    /**
     * Passed unchanged to JfxResizeAbility together with MIN_SIZE.
     */
    private static final double DIFF_XY_BY_SIDE = 40;

    private static final double ROOT_STACK_PANE_ANCHORS = 0;

    /**
     * Window size recorded when the last queued repaint actually ran, guarded by synchronizing on
     * the model itself. It starts at 0 by 0, so the first check against any real window size
     * differs and the very first repaint is requested without outside help.
     */
    private volatile Model<PointFM> lastWindowSizeModel = new Model<PointFM>(new PointFM(0, 0));

    private ScrollPane scrollPane;

    //for working with several states
    private RootStackPane rootStackPane = null;

    private CommonPreloaderPane commonPreloaderPane;
    protected VideoPane videoPane = null;

    /**
     * Repaint requests since the last poll, guarded by synchronizing on the model. Callers only
     * increment it and the background loop reads and resets it, so any number of requests between
     * two passes collapse into one repaint.
     */
    private volatile Model<Integer> repaintEventCountModel = new Model<>(0);

    private JfxResizeAbility jfxResizeAbility;
    private JfxMoveAbility jfxMoveAbility;

    /**
     * Must be called off the visual thread. The constructor runs initCore, which builds the whole
     * tree and starts the background loop; only after that are the stylesheet, style class and
     * 1205 by 800 sizes applied.
     */
    public static MainStageRootPane createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();
        MainStageRootPane mainStageRootPane = new MainStageRootPane();
        mainStageRootPane.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/mainStageRootPane.css");
        mainStageRootPane.getStyleClass().add("root-pane-main-stage-root-pane");
        mainStageRootPane.setMinSize(MIN_SIZE.getX(), MIN_SIZE.getY());
        mainStageRootPane.setPrefSize(PREF_SIZE.getX(), PREF_SIZE.getY());
        return mainStageRootPane;
    }

    private MainStageRootPane() throws Throwable {
        initCore();
    }

    /**
     * Order matters here: rootStackPane is created inside createScrollPaneFtChilds and must exist
     * before the preloader or video pane are placed in it. The video pane must exist before the
     * resize and move abilities attach to its resize pane.
     */
    protected void initCore() throws Throwable {
        ThreadType.checkNoVisualThread();
        createVisualControllerService();
        createSettingsForMe();
        scrollPane = createScrollPaneFtChilds();
        this.getChildren().add(scrollPane);
        getJavaFxUtilsIV().setAnchors(this, scrollPane, 0d, 0d, 0d, 0d);

        commonPreloaderPane = CommonPreloaderPane.createInstance();
        // Shown synchronously on the visual thread, so the preloader is visible while VideoPane is
        // being built.
        showPreloader();
        videoPane = VideoPane.createInstance();

        // Removal is only queued as an event, so the preloader stays in the stack pane until the
        // visual updater provider runs it, even though the video pane is set on the next line.
        removePreloader();
        rootStackPane.setFirstChildPane(videoPane);

        // Resizing is driven from the video pane's resize/move pane. A resize start queues an
        // immediate startResize repaint, and the end of resizing adds to the repaint counter, so
        // the next loop pass repaints at the final size.
        jfxResizeAbility = new JfxResizeAbility(videoPane.getPaneForResizeFtMoving(), MIN_SIZE, DIFF_XY_BY_SIDE){

            @Override
            public void startResize() {
                super.startResize();
                startResizeFunc();
            }

            @Override
            public void actionAfterResizingFinished() {
                super.actionAfterResizingFinished();
                addEventToRepaintAsSafe();
            }
        };

        // Window dragging is attached only in dev mode; the wrapper lets the move ability ask the
        // primary stage whether it is full screen.
        if(Main.getMain().isDevMode()) {
            IWindowForJfxMoveAbility windowForJfxMoveAbility = new IWindowForJfxMoveAbility() {

                @Override
                public boolean isFullScreen() {
                    return Main.getMain().getVisualApp().getPrimaryStage().isFullScreen();
                }
            };

            jfxMoveAbility = new JfxMoveAbility(windowForJfxMoveAbility, videoPane.getPaneForResizeFtMoving());
            jfxMoveAbility.addMovingAbility();
        }//End if devMode
    }

    /**
     * Of course - work with children of MainStageRootPane only!
     *
     * @return ScrollPane
     */
    protected ScrollPane createScrollPaneFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();
        ScrollPane scrollPaneLoc = getJavaFxUtilsIV().overrideStyle(new ScrollPane(), "scroll-pane-main-stage-root-pane");

        // Assigns the rootStackPane field as a side effect; getActiveFirstPane, the preloader
        // methods and the repaint methods all rely on it being set here.
        rootStackPane = RootStackPane.createInstance();

        scrollPaneLoc.setContent(rootStackPane);

        return scrollPaneLoc;
    }

    /**
     * Delegates to rootStackPane, so it must not be called before initCore has created that pane.
     */
    public Node getActiveFirstPane(){
        return rootStackPane.getActiveFirstPane();
    }

    /**
     * One pass of the background loop. It flushes pending requests into at most one queued repaint
     * and waits 500 ms for it to run, then requests another repaint if the window size still
     * differs from the remembered one. Every throwable is logged so the loop keeps going.
     */
    private void boundsChangedProcAsSafe(){
        try {
            String caller = "boundsChangedProcAsSafe";
            repaintMeFuncInBackThread(caller);
            getThreadUtils().safeSleep(500);
            boolean needToAddNewRepaint = isNeedToRepaintAgain();
            if(needToAddNewRepaint) {
                addEventToRepaintAsSafe();
            }
        }catch (Throwable ex){
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Checks whether the window size differs from the size remembered at the last repaint.
     * @return boolean
     */
    protected boolean isNeedToRepaintAgain(){
        boolean needToAddNewRepaint = false;
        // Current size is read outside the lock; only the remembered size is guarded.
        PointFM pointFM = getWindowSize();
        synchronized (lastWindowSizeModel){
            PointFM lastWindowSize = lastWindowSizeModel.getObject();
            // Only whole pixels are compared: a width of 1205.7 against a remembered 1205.2 gives
            // 1205 == 1205, so no new repaint is requested.
            if((int) pointFM.getX() != (int) lastWindowSize.getX()
                    || (int) pointFM.getY() != (int) lastWindowSize.getY()){
                needToAddNewRepaint = true;
            }
        }

        return needToAddNewRepaint;
    }

    private void visualControllerProc(){
        // exit is never set in this method, so the loop runs once per second for the life of its
        // background thread.
        boolean exit = false;

        while (!exit) {
            getThreadUtils().safeSleep(VISUAL_CONTROLLER_SERVICE_INTERVAL_MILLIS);
            boundsChangedProcAsSafe();
        }//End While
    }

    private void createVisualControllerService() {
        Runnable visualControllerServiceRunnable = new Runnable() {

            @Override
            public void run() {
                visualControllerProc();
            }
        };

        // Runs the loop on a background task so its sleeps do not block the caller or the visual
        // thread.
        AsyncRXTask.doInBackgroundAsSafe(visualControllerServiceRunnable::run);
    }

    /**
     * This function is for the small changes.
     * For the bigger ones, override it in an inheritor.
     */
    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    public void addResizingAbility() {
        // No-op until initCore has created the resize ability; removeResizingAbility below follows
        // the same rule.
        if (jfxResizeAbility != null) {
            jfxResizeAbility.addResizingAbility();
        }
    }

    public void removeResizingAbility() {
        if (jfxResizeAbility != null) {
            jfxResizeAbility.removeResizingAbility();
        }
    }

    protected void startResizeFunc() {
        // Looks up the active pane on the visual thread and waits for that. Only a pane that
        // implements IRepaintMe gets a queued event, which first fits rootStackPane to the scroll
        // pane and then calls startResize on it.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
                () -> {
                    Node node = getActiveFirstPane();
                    if (node != null && node instanceof IRepaintMe) {
                        IRepaintMe iRepaintMe = (IRepaintMe) node;
                        VisualUpdaterEventType eventType = VisualUpdaterEventType
                                .mainStageRootPane_repaintMe;
                        RunnableAsSafe runnable = new RunnableAsSafe(getAppLogger(), () -> {
                            repaintRootStackPaneInAnyThread();
                            iRepaintMe.startResize();
                        });
                        VisualUpdaterEvent visualUpdaterEvent = new VisualUpdaterEvent(eventType, runnable);
                        getVisualUpdaterProvider().addEvent(visualUpdaterEvent);
                    }
                }//End Runnable
        );
    }

    private void repaintMeFuncInBackThread(String caller) throws Throwable{
        // Checks caller against REPAINT_CALLER_ETALON before any work is done.
        AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, REPAINT_CALLER_ETALON);
        // Reading and resetting happen in one locked step. For example, three requests since the
        // last pass give a count of 3 but produce a single repaint event.
        int repaintEventsCount = pollFtClearRepaintEvents();
        if(repaintEventsCount > 0){
            Node node = getActiveFirstPane();
            // Any other kind of active pane gets no repaint, and the pending count has already
            // been cleared.
            if (node != null && node instanceof IRepaintMe) {
                IRepaintMe iRepaintMe = (IRepaintMe) node;
                VisualUpdaterEventType eventType = VisualUpdaterEventType
                        .mainStageRootPane_repaintMe;
                RunnableAsSafe runnable = new RunnableAsSafe(getAppLogger(), () -> {
                    repaintRootStackPaneInAnyThread();
                    iRepaintMe.repaintMe();
                    /*
                    Remember size only now!
                     - now we have size already!
                     */
                    synchronized (lastWindowSizeModel) {
                        // Recording the size inside the event means that, until the event has run,
                        // each loop pass still sees a difference and keeps requesting a repaint.
                        PointFM pointFM = getWindowSize();
                        lastWindowSizeModel.setObject(pointFM);
                    }
                });
                VisualUpdaterEvent visualUpdaterEvent = new VisualUpdaterEvent(eventType, runnable);
                getVisualUpdaterProvider().addEvent(visualUpdaterEvent);
            }
        }
    }

    /**
     * Can be run in any Thread! Has !!!!! visual action => inside we will run the VisualThread!
     */
    protected void repaintRootStackPaneInAnyThread() {
        // Does nothing before both panes exist. Otherwise it sets the stack pane's min, pref and
        // max size to the scroll pane's current bounds and blocks until the visual thread has done
        // so.
        if (rootStackPane != null && scrollPane != null) {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(
                    () -> getJavaFxUtilsIV().applySizeForMinPrefMax(rootStackPane,
                            scrollPane.getBoundsInParent().getWidth(),
                            scrollPane.getBoundsInParent().getHeight())
            );
        }
    }

    private int pollFtClearRepaintEvents() throws Throwable {
        // Must run off the visual thread, which the background loop satisfies.
        ThreadType.checkNoVisualThread();
        int count = 0;

        synchronized (repaintEventCountModel) {
            count = repaintEventCountModel.getObject();
            repaintEventCountModel.setObject(0);
        }

        return count;
    }

    /**
     * Callable from any thread; it only increments the counter, and the repaint itself happens on
     * the next loop pass.
     */
    public void addEventToRepaintAsSafe(){
        try {
            synchronized (repaintEventCountModel) {
                int count = repaintEventCountModel.getObject();
                count++;
                repaintEventCountModel.setObject(count);
            }
        }catch (Throwable ex){
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * On Mac or Unix other than Android, the pane's own size is used; elsewhere the window's size
     * is used. The result is 0 by 0 while no scene or window is attached.
     */
    private PointFM getWindowSize(){
        double windowWidth = 0, windowHeight = 0;
        if(OSValidator.getInstance().isMacOrUnixAndNotAndroid()){
            windowWidth = getWidth();
            windowHeight = getHeight();

        }else{
            Scene scene = getScene();
            if(scene != null){
                Window window = scene.getWindow();
                if(window != null) {
                    windowWidth = window.getWidth();
                    windowHeight = window.getHeight();
                }
            }
        }

        return new PointFM(windowWidth, windowHeight);
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider(){
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIV getJavaFxUtilsIV() {
        return JavaFxUtilsIV.getInstance();
    }

    protected static ThreadUtils getThreadUtils(){
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger(){
        return Provider.getAppLogger();
    }

    /**
     * Show Panes
     *
     * @param dialogPane Node
     */
    public void showDialogPanel(final Node dialogPane) {
        // Adds the node after the existing children, so it sits above the scroll pane, and waits
        // for the visual thread to finish.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting( () -> this.getChildren().add(dialogPane) );
    }

    public void removeAnyChild(final Node dialogPane) {
        // Removes every child equal to the given node, not only the first one found.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            Iterator<Node> iterator = this.getChildren().iterator();
            while (iterator.hasNext()) {
                Node node = iterator.next();
                if (dialogPane.equals(node)) {
                    iterator.remove();
                }
            }
        });
    }

    public boolean isContainsChild(Node node) {
        boolean contains = false;

        // Returns false for null. It walks a copy of the children list rather than the live list.
        if (node != null) {
            List<Node> childs = new ArrayList<>(this.getChildren());
            for (Node child : childs) {
                if (ObjectUtils.nullSafeEquals(child, node)) {
                    contains = true;
                    break;
                }
            }
        }

        return contains;
    }

    public void removeAnyChildByClass(final Class clazz){
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting( () -> {
            Iterator<Node> iterator = this.getChildren().iterator();
            while (iterator.hasNext()) {
                Node node = iterator.next();
                // Matches on the exact class name, so instances of subclasses of clazz are left in
                // place.
                if (node.getClass().getName().equals(clazz.getName())) {
                    iterator.remove();
                }
            }
        } );
    }

    protected ConvertUtils getConvertUtils(){
        return ConvertUtils.getInstance();
    }

    public void showPreloader(){
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            if(commonPreloaderPane != null){
                rootStackPane.setFirstChildPane(commonPreloaderPane);
            }
        });
    }

    public void removePreloader(){
        // Queued rather than run at once; when the provider processes the event, the removal hops
        // to the visual thread and waits there.
        RunnableAsSafe runnable = new RunnableAsSafe(getAppLogger(),
                () -> getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                    if(commonPreloaderPane != null){
                        rootStackPane.getChildren().remove(commonPreloaderPane);
                    }
                }));
        VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.mainStageRootPane_removePreloader, runnable);
        getVisualUpdaterProvider().addEvent(event);
    }

    public void updatePlayerPosition(UpdatePlayerPositionCmdParam param){
        // videoPane is checked when the event runs, not when it is queued. updatePlayerInfo and
        // updateNextTrack follow the same pattern with their own event types.
        RunnableAsSafe runnable = new RunnableAsSafe(getAppLogger(), () -> {
            if(videoPane != null){
                videoPane.updatePlayerPosition(param);
            }
        });
        VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.vlcVideoPlayer_MainStageRootPane_updatePlayerPosition, runnable);
        getVisualUpdaterProvider().addEvent(event);
    }

    public void updatePlayerInfo(UpdatePlayerInfoCmdParam param){
        RunnableAsSafe runnable = new RunnableAsSafe(getAppLogger(), () -> {
            if(videoPane != null){
                videoPane.updatePlayerInfo(param);
            }
        });
        VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.vlcVideoPlayer_MainStageRootPane_updatePlayerInfo, runnable);
        getVisualUpdaterProvider().addEvent(event);
    }

    public void setNullForVideoPaneImageViewForVideo() throws Throwable {
        // Unlike the queued updates, this call and the timestamp and display-flag calls below
        // reach the video pane directly on the caller's thread, which must not be the visual
        // thread.
        ThreadType.checkNoVisualThread();
        if(videoPane != null){
            videoPane.setNullForVideoPaneImageViewForVideo();
        }
    }

    public void updateNextTrack(UpdateNextTrackCmdParam param){
        RunnableAsSafe runnable = new RunnableAsSafe(getAppLogger(), () -> {
            if(videoPane != null){
                videoPane.updateNextTrack(param);
            }
        });
        VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.vlcVideoPlayer_MainStageRootPane_updateNextTrack, runnable);
        getVisualUpdaterProvider().addEvent(event);
    }

    public void showVideoPlayerFtHideBgImage() throws Throwable {
        ThreadType.checkNoVisualThread();
        // Checks the caller's thread first, then queues the switch like the player updates; the
        // hide method below is its mirror.
        RunnableAsSafe runnable = new RunnableAsSafe(getAppLogger(), () -> {
            if(videoPane != null){
                videoPane.showVideoPlayerFtHideBgImage();
            }
        });
        VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.vlcVideoPlayer_MainStageRootPane_showVideoPlayerFtHideBgImage, runnable);
        getVisualUpdaterProvider().addEvent(event);

    }

    public void hideVideoPlayerFtShowBgImage() throws Throwable {
        ThreadType.checkNoVisualThread();
        RunnableAsSafe runnable = new RunnableAsSafe(getAppLogger(), () -> {
            if(videoPane != null){
                videoPane.hideVideoPlayerFtShowBgImage();
            }
        });
        VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.vlcVideoPlayer_MainStageRootPane_hideVideoPlayerFtShowBgImage, runnable);
        getVisualUpdaterProvider().addEvent(event);
    }

    public void updateLastFrameTimestamp() throws Throwable {
        ThreadType.checkNoVisualThread();
        if(videoPane != null){
            videoPane.updateLastFrameTimestamp();
        }
    }

    public void updateLastSleepTimestampNs() throws Throwable {
        ThreadType.checkNoVisualThread();
        if(videoPane != null){
            videoPane.updateLastSleepTimestampNs();
        }
    }

    public void setEnableUpdateDisplay(boolean enableUpdateDisplay) throws Throwable {
        ThreadType.checkNoVisualThread();
        if(videoPane != null){
            videoPane.setEnableUpdateDisplay(enableUpdateDisplay);
        }
    }

    public void sendCmdToShowCursor(ShowOrHideCursorSrc showOrHideCursorSrc){
        // Forwarded directly without a thread check or queued event.
        if(videoPane != null){
            videoPane.sendCmdToShowCursor(showOrHideCursorSrc);
        }
    }

    public void updateCursorForVideoPane(Cursor cursor){
        if(videoPane != null){
            // Sets the cursor on the video pane's resize/move pane directly, without switching to
            // the visual thread.
            videoPane.getPaneForResizeFtMoving().setCursor(cursor);
        }
    }
}
