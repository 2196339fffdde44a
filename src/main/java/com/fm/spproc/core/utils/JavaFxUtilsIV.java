/*
 * Provides the JavaFX side of VisualUtils as a lazily created singleton: it measures and sizes
 * nodes, sets anchors and style classes, runs blink effects, builds rounded image clips, and finds
 * the java executable and a bundled JavaFX SDK when the program starts. Most work that touches
 * nodes goes through publishInMainThreadAsSafeWithWaiting, which runs a task at once on the visual
 * thread or otherwise posts it with Platform.runLater and blocks the caller on a CountDownLatch.
 * Mutators that have a Core twin use that path only when the node is already in a scene, and
 * change detached nodes directly on the caller's thread. Failures inside posted work are logged,
 * not rethrown. At startup, correctJavaLibPathWhenStartingAsSafe calls determineJavaPathAsSafe and
 * then determineFullPathToJavaFXLibs.
 */
package com.fm.spproc.core.utils;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.RunnableWithThrow;
import com.fm.libcore4all.core.interfaces.VisualUtils;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.JavaSystemProps;
import com.fm.libcore4all.utils.OSValidator;
import com.fm.libcore4all.utils.ObjectUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.desktop.provider.Provider;
import com.sun.javafx.application.PlatformImpl;
import com.sun.javafx.util.Utils;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.css.Styleable;
import javafx.event.EventHandler;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.CacheHint;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

public class JavaFxUtilsIV implements VisualUtils{

    private final static String TAG = JavaFxUtilsIV.class.getName();
    private final static String JAVA_HOME = "java.home";
    /**
     * Suffix appended to a JRE root directory on Windows; the Linux variant below is used on Mac
     * and Unix.
     */
    private final static String BIN_JAVA_WIN = "\\bin\\javaw";
    private final static String BIN_JAVA_LINUX = "/bin/java";
    /**
     * Directory names that determineFullPathToJavaFXLibs looks for next to the bin folder,
     * checking the 32-bit name before the 64-bit one.
     */
    private final static String JAVAFX_HOME_SHORT_32 = "javafx-sdk-19-x32";
    private final static String JAVAFX_HOME_SHORT_64 = "javafx-sdk-19-x64";


    /**
     * Holds the single instance built on the first getInstance call; reset clears it, so the next
     * getInstance creates a new object.
     */
    private static JavaFxUtilsIV javaFxUtilsIVStatic = null;

    public static JavaFxUtilsIV getInstance(){
        if(javaFxUtilsIVStatic==null){
            javaFxUtilsIVStatic = new JavaFxUtilsIV();
        }
        return javaFxUtilsIVStatic;
    }

    public static JavaFxUtilsIV reset(){
        javaFxUtilsIVStatic = null;
        return javaFxUtilsIVStatic;
    }

    private JavaFxUtilsIV(){
    }

    @Override
    public PointFM getActualSizesFromBoundsInParent(Node node) {
        // The Model box lets the lambda fill in the point that this method returns. A null node,
        // or a task that fails on the FX thread, leaves (0,0). Bounds in parent include
        // transforms, so a 100x20 node scaled by 2 yields (200,40).
        Model<PointFM> result = new Model( new PointFM(0.0, 0.0));
        if(node!=null){
            publishInMainThreadAsSafeWithWaiting( ()->{
                Bounds bounds = node.getBoundsInParent();

                result.getObject().setX(bounds.getWidth());
                result.getObject().setY(bounds.getHeight());
            });

        }
        return result.getObject();
    }

    @Override
    public double getActualWidth(final Region node) {
        double width = 0;
        if(node!=null){
            // Before its first layout pass a region reports width 0, so the preferred width is
            // used instead. A region with prefWidth 150 gives 150, but one left at
            // USE_COMPUTED_SIZE gives -1.
            width = node.getWidth();
            if(width<=0){
                width = node.getPrefWidth();
            }
        }
        return width;
    }

    @Override
    public double getActualHeight(final Region node) {
        double height = 0;
        if(node!=null){
            // Same fallback as getActualWidth: a height of 0 or less is replaced by the preferred
            // height, which can be -1 when it is left computed.
            height = node.getHeight();
            if(height<=0){
                height = node.getPrefHeight();
            }
        }
        return height;
    }

    @Override
    public boolean isIntersectEventWithNode(final MouseEvent event, final Node... nodes){
        boolean intersectWithNode = false;

        // Each node must be non-null and shown in a window, because localToScreen supplies its
        // screen bounds. The loop stops at the first node whose bounds contain the event's screen
        // point, edges included.
        if( event!=null && nodes!=null && nodes.length>0){
            for(Node node : nodes){
                Bounds nodeScreenBounds = node.localToScreen(node.getBoundsInLocal());

                intersectWithNode = event.getScreenX() >= nodeScreenBounds.getMinX() &&
                                    event.getScreenX() <= nodeScreenBounds.getMaxX() &&
                                    event.getScreenY() >= nodeScreenBounds.getMinY() &&
                                    event.getScreenY() <= nodeScreenBounds.getMaxY();
                if(intersectWithNode){
                    break;
                }

            }
        }

        return intersectWithNode;
    }

    @Override
    public int getChildIndexInParent(final Parent parent, final Node child){
        // Compares by identity and returns -1 when the child is absent; the parent must not be
        // null.
        for(int i =0; i<parent.getChildrenUnmodifiable().size();i++){
            if(parent.getChildrenUnmodifiable().get(i)==child){
                return i;
            }
        }

        return -1;
    }

    @Override
    public void applyFastSpeed(final Node control){
        // Every non-null node gets bitmap caching with the SPEED hint, and regions also cache
        // their background shape.
        if(control!=null){
            if(control instanceof Node){
                control.setCache(true);
                control.setCacheHint(CacheHint.SPEED);

            }

            if(control instanceof  Region){
                Region region = (Region) control;
                region.setCache(true);
                region.setCacheShape(true);
                region.setCacheHint(CacheHint.SPEED);

            }
        }
    }

    @Override
    public void applySizeForMinPrefMax(final Region control, final double width, final double height) throws Throwable{
        if(control!=null){
            final String caller = "applySizeForMinPrefMax";

            // A node in a scene may be live, so the change runs on the FX thread and the caller
            // waits for it. On that path an exception from the Core method is logged and not
            // thrown to the caller. A detached region is sized on the caller's thread, where
            // exceptions do propagate.
            if(control.getScene()!=null) {
                publishInMainThreadAsSafeWithWaiting(() -> applySizeForMinPrefMaxCore(caller, control, width, height));
            }else {
                applySizeForMinPrefMaxCore(caller, control, width, height);
            }
        }
    }

    private void applySizeForMinPrefMaxCore(final String caller, final Region control, final double width, final double height) throws Throwable {
        // Passes the caller tag and this entry point's name to AnyValueCheckers before the region
        // is touched; the public wrapper supplies a matching tag.
        AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, "applySizeForMinPrefMax");
        // Setting min, pref and max to the same value pins the size. With width 100 and height 50,
        // the parent layout can neither grow nor shrink the region.
        control.setMinSize(width, height);
        control.setPrefSize(width, height);
        control.setMaxSize(width, height);
    }

    /**
     * X of the point becomes the width and Y the height; a null region or null point does nothing.
     */
    public void applySizeForMinPrefMax(final Region control,final PointFM pointFM) throws Throwable {
        if(control!=null){
            if(pointFM!=null){
                applySizeForMinPrefMax(control, pointFM.getX(), pointFM.getY());
            }
        }
    }

    public void initJavaFxThread(){
        // Starts the JavaFX toolkit through the internal PlatformImpl API, with an empty startup
        // runnable.
        PlatformImpl.startup( ()->{
        } );
    }

    public ImageView createImageView(final Image image, final double fitWidth, final double fitHeight){
        ImageView imageView = new ImageView(image);
        imageView.setFitWidth(fitWidth);
        imageView.setFitHeight(fitHeight);

        return imageView;
    }



    /**
     * Runs the task on the FX thread and returns only after it has finished. On the visual thread
     * it runs inline, because posting and then waiting there would block the thread that has to
     * run the task. Exceptions from the task are logged by runForRunableAsSafe. Failures in
     * scheduling or waiting are logged through Provider.getAppLogger().
     */
    public void publishInMainThreadAsSafeWithWaiting(final RunnableWithThrow runnable) {
        if(runnable!=null){
            if(ThreadType.isVsualThread()){
                runForRunableAsSafe(runnable, null);
            }else{
                try{
                    ThreadType.checkNoVisualThread();
                    CountDownLatch countdownlatch = new CountDownLatch(1);

                    // The latch is counted down in runForRunableAsSafe's finally block, so the
                    // waiting caller is released even when the task throws.
                    Platform.runLater( ()->{
                        runForRunableAsSafe(runnable, countdownlatch );
                    });

                    ThreadUtils.getInstance().awaitFtCicle(countdownlatch);

                }catch(Throwable ex){
                    Provider.getAppLogger().logError(TAG, "", ex);
                }
            }
        }

    }


    /**
     * Always posts, even from the FX thread, so the task runs after the current event has been
     * handled; the caller never waits.
     */
    public void publishInMainThreadAsSafeStrongLater(final RunnableWithThrow runnable) {
        if(runnable!=null){
            Platform.runLater(()->{
                runForRunableAsSafe(runnable, null);
            });
        }
    }

    /**
     * Runs inline on the visual thread; from any other thread it posts the task and returns at
     * once without waiting.
     */
    public void publishInMainThreadAsSafe(final RunnableWithThrow runnable) {
        if(runnable!=null){
            if(ThreadType.isVsualThread()){
                runForRunableAsSafe(runnable, null);
            }else{
                Platform.runLater(()->{
                    runForRunableAsSafe(runnable, null);
                });
            }
        }
    }

    /**
     * The latch is null when no caller is waiting. Counting down in finally keeps a waiting thread
     * from hanging if run() throws.
     */
    protected void runForRunableAsSafe(final RunnableWithThrow runnable, final CountDownLatch countdownlatch){
        try{
            runnable.run();
        }catch( Throwable ex){
            getAppLogger().logError(TAG, "", ex);
        }finally {
            if(countdownlatch!=null){
                countdownlatch.countDown();
            }
        }
    }

    /**
     * Platform.runLater runs tasks in the order they were posted, so once this trivial task has
     * finished, every task posted earlier has also run. The counter's value is never read.
     */
    public void waitForIdleForFXThread() {
        try {
            ThreadType.checkNoVisualThread();
            Model<Integer> model = new Model<>(0);
            publishInMainThreadAsSafeWithWaiting(() -> {
                model.setObject(model.getObject() + 1);
            });

        }catch(Throwable ex){
            getAppLogger().logError(TAG, "", ex);
        }
    }

    /**
     * Polls every 300 ms and checks the stage only after each sleep, so even a stage that is
     * already showing costs one sleep. With maxTimeToWait 1000, the checks fall at about 300, 600,
     * 900 and 1200 ms, and the exception is thrown at the last one.
     */
    public void waitUntilStageWillShowing(final Stage primaryStage, final long maxTimeToWait) throws Exception{
            long timeStart = System.currentTimeMillis();

            boolean isShowing = false;
            while(!isShowing){
                ThreadUtils.getInstance().safeSleep(300);
                if(primaryStage.isShowing()){
                    isShowing = true;
                }else{
                    if(isNeedToThrow(timeStart, maxTimeToWait)){
                        throw new Exception("stage not showing!!! ");
                    }
                }
            }
        }

    protected boolean isNeedToThrow(long timeStart,final long maxTimeToWait){
        boolean need = false;
        long timeEnd = System.currentTimeMillis();
        long diff = timeEnd - timeStart;
        // The comparison is strict: an elapsed time exactly equal to maxTimeToWait does not yet
        // trigger the exception.
        if(diff>maxTimeToWait){
           need = true;
        }
        return need;
    }


    public void addHoverFuncs(final Node nodeToAddEventHandlers, final ImageView imageView,
                                 final Image imageNormal, final Image imageHover){
        // Each call adds a new pair of enter and exit handlers, so calling twice on the same node
        // registers duplicates that set the same images.
        nodeToAddEventHandlers.addEventHandler(MouseEvent.MOUSE_ENTERED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                imageView.setImage(imageHover);
            }
        });

        nodeToAddEventHandlers.addEventHandler(MouseEvent.MOUSE_EXITED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                imageView.setImage(imageNormal);;
            }
        });
    }

    @Override
    public boolean isValidBounds(Bounds newValue) {
        boolean result = false;

        // Only the width is tested: null, NaN or a width of 0 or less makes the bounds invalid.
        // Empty bounds with width 0 give false.
        if( (newValue!=null) && 
            (!Double.isNaN(newValue.getWidth())) && 
            (newValue.getWidth()>0 ) ){

             result = true;
        }

        return result;
    }

    //="anchorPane" contain "node"
    public void setAnchors(final AnchorPane parent,final Node child,
                                  Double topAnchor, Double rightAnchor, Double bottomAnchor, Double leftAnchor
                                 ) throws Throwable {
        // The parent must be non-null because getScene is called before the checks in
        // setAnchorsCore. A null anchor value removes that constraint from the child.
        final String caller = "setAnchors";
        if(parent.getScene()!=null) {
            publishInMainThreadAsSafeWithWaiting(() -> setAnchorsCore(caller, parent, child, topAnchor, rightAnchor, bottomAnchor, leftAnchor));
        }else {
            setAnchorsCore(caller, parent, child, topAnchor, rightAnchor, bottomAnchor, leftAnchor);
        }
    }



    private void setAnchorsCore(final String caller,final AnchorPane parent,final Node child,
                                        Double topAnchor, Double rightAnchor, Double bottomAnchor, Double leftAnchor) throws Throwable {
        AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, "setAnchors");
        // The child does not have to be inside the parent; AnchorPane stores the constraints on
        // the child, and they apply once it sits in an AnchorPane.
        Objects.requireNonNull(parent);
        Objects.requireNonNull(child);

        AnchorPane.setTopAnchor(child, topAnchor);
        AnchorPane.setRightAnchor(child, rightAnchor);
        AnchorPane.setBottomAnchor(child, bottomAnchor);
        AnchorPane.setLeftAnchor(child, leftAnchor);
    }

    public void exchange2NodesAtStackPane(final Node nodeToBack,final Node nodeToFront) throws Throwable {
        throw new Exception("todo need to modify - see func: public void setAnchors()");
    }

    public void exchangeClassForColumn(final Styleable column, final String classToRemove, final String classToAdd) throws Throwable {
        throw new Exception("todo need to modify - see func: public void setAnchors()");
    }

    public void addClassIfClassIsApsent(final Styleable column, final String classToAdd) throws Throwable {
        throw new Exception("todo need to modify - see func: public void setAnchors()");
    }

    public void removeClassIfClassIsExists(final Styleable column, final String classToAdd) throws Throwable {
        throw new Exception("todo need to modify - see func: public void setAnchors()");
    }

    @Override
    public boolean isWindows(){
        return true;
    }

    @Override
    public boolean isAndroid(){
        return false;
    }

    @Override
    public boolean isLinux(){
        return false;
    }

    @Override
    public long getVisualThreadIdForAndroidAsSafe(){
        long result = -1;

        try{
            throw new Exception("The function getVisualThreadIdForAndroidAsSafe() is not supported under not Android!!!");
        }catch(Exception ex){
            getAppLogger().logError(TAG, "", ex);
        }
        return result;

    }

    @Override
    public boolean isFxApplicationThreadForWindowsAsSafe(){
        return Platform.isFxApplicationThread();
    }

    protected static IAppLogger getAppLogger(){
        return Provider.getAppWrapper().getAppLogger();
    }

    /**
     * Called from the timer thread once per tick. It toggles the style class on the FX thread and
     * waits, then returns the count minus one for the caller to store. When that result reaches
     * zero or less, a last removal is queued and this task is cancelled.
     */
    protected Integer applyBlinkCore(final TimerTask timerTask, final Node node, final String styleClass, final Model<Integer> count) throws Exception{
        CountDownLatch countdownLatch = new CountDownLatch(1);
        Platform.runLater(() -> {

            try {
                if (node != null) {
                    ObservableList<String>  styles = node.getStyleClass();
                    if (styles.contains(styleClass)) {
                        styles.remove(styleClass);
                    } else {
                        styles.add(styleClass);
                    }

                }
            } catch (Throwable ex) {
                getAppLogger().logError(TAG, "", ex);
            }finally {
                countdownLatch.countDown();
            }
        });

        // Waiting keeps toggles from piling up, so the count always matches the toggles already
        // applied.
        ThreadUtils.getInstance().awaitFtCicle(countdownLatch);

        Integer result = count.getObject() - 1;
        // From a start of 6, the results run 5 down to 0, which gives six toggles. Because
        // runLater keeps order, the final removal runs after the sixth toggle, and the node always
        // ends without the style class whether or not it had the class at first.
        if (result<=0) {

            Platform.runLater(() -> {
                try {
                    if (node != null) {
                        node.getStyleClass().remove(styleClass);
                    }
                } catch (Throwable ex) {
                    getAppLogger().logError(TAG, "", ex);
                }
            });

            timerTask.cancel();
        }

        return result;
    }

    protected void applyBlink(final Node node, final String styleClass) throws Exception{
        if(node!=null){
            // Must run off the visual thread, because each tick blocks on FX work; a call on the
            // FX thread is rejected here.
            ThreadType.checkNoVisualThread();

            // new Timer() starts a non-daemon thread, so the timer is cancelled when the count
            // runs out or a tick fails. Ticks fire at 50 ms and then every 500 ms, so six toggles
            // end around 2.55 s.
            final Timer timer = new Timer();
            final Model<Integer> count = new Model<>(6);

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        count.setObject( applyBlinkCore( this, node, styleClass, count) );
                        if (count.getObject() <= 0) {
                            timer.cancel();
                        }
                    }catch(Throwable ex){
                        getAppLogger().logError(TAG, "", ex);
                        timer.cancel();
                    }
                }
            }, 50, 500);
        }
    }

    @Override
    public void applyBlinkAsSafe(final Node node, final String styleClass){
        try{
            // Any failure, including a call made on the visual thread, is logged rather than
            // thrown.
            applyBlink(node, styleClass); //ok - need run in non visual thread
        }catch(Throwable ex){
            getAppLogger().logError(TAG, "", ex);
        }
    }

    @Override
    public Window getWindowByComponent(final Parent component){
        // Null when the component is null or not in a scene, or when the scene is not yet placed
        // in a window.
        Window result = null;
        if(component!=null){
            if(component.getScene()!=null){
                result = component.getScene().getWindow();
            }
        }
        return result;
    }

    /**
     * Returns the same node so calls can be chained; a null node is returned as null without any
     * work being done.
     */
    public <T extends Node> T overrideStyle(T node, final String newStyle) throws Throwable{
        if(node!=null){
            final String caller = "overrideStyle";
            if(node.getScene()!=null) {
                publishInMainThreadAsSafeWithWaiting(() -> overrideStyleCore(caller, node, newStyle));
            }else {
                overrideStyleCore(caller, node, newStyle);
            }
        }
        return node;
    }

    private void overrideStyleCore(final String caller, final Node node, final String newStyle) throws Throwable{
        AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon(caller, "overrideStyle");
        // Clearing first means newStyle becomes the only style class, and any classes the node
        // type adds by default are removed.
        node.getStyleClass().clear();
        node.getStyleClass().add(newStyle);
    }

    public AnchorPane createAnchorPane(String style) throws Throwable {
        // A fresh pane has no scene, so overrideStyle styles it directly on the caller's thread.
        AnchorPane anchorPane = new AnchorPane();
        anchorPane = overrideStyle(anchorPane, style);
        return anchorPane;
    }

    /**
     * Builds a pane pinned to width x height with one style class; for example, (40, 10) yields a
     * pane whose min, pref and max sizes are all 40x10.
     */
    public Pane createEmptyPane(final double width, final double height, final String style) throws Throwable{
        Pane emptyPane = overrideStyle(new Pane(), style);
        applySizeForMinPrefMax(emptyPane, width, height);
        return emptyPane;
    }

    public Pane createEmptyPane(final PointFM size, final String style) throws Throwable{
        return createEmptyPane(size.getX(), size.getY(), style);
    }

    protected StyleController getStyleController(){
        return StyleController.getInstance();
    }

    public PointFM getRealSizesWORealRepaint(final Parent node) throws Throwable{
        // Must be called off the visual thread, because it waits on FX work and then reads bounds
        // on the caller's thread.
        ThreadType.checkNoVisualThread();

        PointFM result = new PointFM(0.0, 0.0);

        try{
            if(node!=null){
                // Putting the node in a new StackPane takes it out of its current parent, as
                // JavaFX allows only one parent per node, and it stays a child of this StackPane
                // afterwards.
                StackPane stackPane = new StackPane(node);
                final Model<Scene> testScene = new Model<>(null);

                // Applies CSS and runs layout inside a scene from StyleController, so the bounds
                // read below reflect computed sizes even though the node is never shown.
                publishInMainThreadAsSafeWithWaiting( ()->{
                    testScene.setObject(getStyleController().createNewScene(stackPane));
                    stackPane.applyCss();
                    stackPane.layout();

                });

                Bounds bounds = node.getBoundsInLocal();

                result.setX(bounds.getWidth());
                result.setY(bounds.getHeight());

                // Swapping the root for an empty Group detaches the StackPane from the temporary
                // scene before StyleController removes that scene from its list.
                Group replacement = new Group();
                // If creating the scene failed on the FX thread, the failure was only logged and
                // the scene is still null here, so this line throws.
                testScene.getObject().setRoot(replacement);
                getStyleController().deleteSceneFromList(testScene.getObject());
            }

            return result;

        }catch( Throwable ex ){
            throw ex;
        }
    }

    @Override
    public void forceRepaintWhenNodeInScene(final Node nodeFinal){
        if(nodeFinal!=null){
            // Applies CSS and, for parents, layout synchronously on the FX thread, so sizes are
            // current when the call returns.
            publishInMainThreadAsSafeWithWaiting(()->{
                nodeFinal.applyCss();
                if(nodeFinal instanceof Parent){
                    Parent parent = (Parent)nodeFinal;
                    parent.layout();
                }
            });
        }
    }

    /**
     * Adds up the min offsets of boundsInParent along the parent chain, while width, height and
     * depth come from the node alone. A node at (10,5) inside a parent at (100,20), whose own
     * parent is a root at (0,0), gives (110,25).
     */
    public Bounds findBoundsInRoot(final Node node) {
        Bounds localBounds = node.getBoundsInParent();

        Parent parent = node.getParent();
        if (parent != null) {
            Bounds parentBounds = findBoundsInRoot(parent);
            return new BoundingBox(localBounds.getMinX() + parentBounds.getMinX(),
                                    localBounds.getMinY() + parentBounds.getMinY(),
                                    localBounds.getMinZ() + parentBounds.getMinZ(),
                                    localBounds.getWidth(),
                                    localBounds.getHeight(),
                                    localBounds.getDepth()
            );
        }

        return localBounds;
    }

    @Override
    public boolean isInHierarchy(Node node, final Node potentialHierarchyElement){

        // A null potential element counts as being in the hierarchy. Otherwise the walk starts
        // with the node itself and climbs through its parents.
        if (potentialHierarchyElement == null) {
            return true;
        }
        while (node != null) {
            if (node == potentialHierarchyElement) {
                return true;
            }
            node = node.getParent();
        }
        return false;
    }

    @Override
    public String getInfoAboutEventQueueAsSafe(final IAppLogger appLogger){
        return "";
    }

    // Screen of the first window in the owner chain that already has a position and size
    public static Screen getWindowScreen(final Stage stage){
        // A stage that has not been shown has a NaN position or size, so the walk climbs owners
        // until it finds one with all four values set. A missing owner, or an owner that is not a
        // Stage, falls back to the primary screen.
        Window window = stage;
        while( Double.isNaN(window.getX()) || Double.isNaN(window.getY())
            || Double.isNaN(window.getWidth()) || Double.isNaN(window.getHeight())) {
            window = (window instanceof Stage) ? ((Stage) window).getOwner() : null;
            if(window==null){
                return Screen.getPrimary();
            }
        }
        return Utils.getScreenForRectangle(new Rectangle2D(window.getX(), window.getY(), window.getWidth(), window.getHeight()));
    }

    public boolean isEnableToReCreateVisualPanes(final Model<Boolean> disposedModel,final Parent currPane){
        boolean enable = false;
        boolean disposed = false;
        if(disposedModel!=null){
            // A null model counts as not disposed, while a model holding a null Boolean throws on
            // unboxing.
            disposed = disposedModel.getObject();
        }
        if(!disposed){
            Window window = getWindowByComponent(currPane);
            if (window!=null && window.isShowing()) {
                enable = true;
            }
        }

        return enable;
    }

    public void setVisibilityForNodeAsSafe(final Node pane, final boolean visible){
        if(pane!=null){
            // Waits until the change is applied on the FX thread, so the caller can rely on the
            // new visibility once this returns.
            publishInMainThreadAsSafeWithWaiting(()->{
                pane.setVisible(visible);
            });
        }
    }

    /**
     * Builds a clip from four overlapping rounded rectangles, one anchored at each corner, so
     * every corner can have its own radius. The image, the view and the clip's rectangles are
     * created off the FX thread, and only the last step is posted and awaited, so this must not
     * run on the visual thread.
     */
    public ImageView roundImage(final ImageView imageView, final Image image,
                                     double imageWidth, double imageHeight,
                                     double topLeft, double topRight,
                                     double bottomRight, double bottomLeft
                                     ) throws Throwable{
        ThreadType.checkNoVisualThread();
        // Умножаем значения скругления на 2
        topLeft *= 2;
        topRight *= 2;
        bottomRight *= 2;
        bottomLeft *= 2;

        // Вычисляем размеры и координаты прямоугольников
        double width = imageWidth;
        double height = imageHeight;

        // Example for a 100x100 image with all radii 10: the arc becomes 20, topEdgeHalf is
        // (100-20-20)/2 = 30, and each rectangle is 30+40 = 70 square. Neighbouring rectangles
        // overlap across the middle, so their rounded inner corners are covered and only the four
        // outer corners are cut.
        double topEdgeHalf = (width - topLeft - topRight) / 2;
        double rightEdgeHalf = (height - topRight - bottomRight) / 2;
        double bottomEdgeHalf = (width - bottomLeft - bottomRight) / 2;
        double leftEdgeHalf = (height - topLeft - bottomLeft) / 2;

        double topLeftWidth = topEdgeHalf + 2 * topLeft;
        double topLeftHeight = leftEdgeHalf + 2 * topLeft;
        double topLeftX = 0;
        double topLeftY = 0;

        double topRightWidth = topEdgeHalf + 2 * topRight;
        double topRightHeight = rightEdgeHalf + 2 * topRight;
        double topRightX = width - topRightWidth;
        double topRightY = 0;

        double bottomRightWidth = bottomEdgeHalf + 2 * bottomRight;
        double bottomRightHeight = rightEdgeHalf + 2 * bottomRight;
        double bottomRightX = width - bottomRightWidth;
        double bottomRightY = height - bottomRightHeight;

        double bottomLeftWidth = bottomEdgeHalf + 2 * bottomLeft;
        double bottomLeftHeight = leftEdgeHalf + 2 * bottomLeft;
        double bottomLeftX = 0;
        double bottomLeftY = height - bottomLeftHeight;

        // Создаем прямоугольники с заданными размерами и координатами
        Rectangle topLeftRect = new Rectangle(topLeftX, topLeftY, topLeftWidth, topLeftHeight);
        Rectangle topRightRect = new Rectangle(topRightX, topRightY, topRightWidth, topRightHeight);
        Rectangle bottomRightRect = new Rectangle(bottomRightX, bottomRightY, bottomRightWidth, bottomRightHeight);
        Rectangle bottomLeftRect = new Rectangle(bottomLeftX, bottomLeftY, bottomLeftWidth, bottomLeftHeight);

        // Устанавливаем радиус скругления для каждого прямоугольника
        topLeftRect.setArcWidth(topLeft);
        topLeftRect.setArcHeight(topLeft);
        topRightRect.setArcWidth(topRight);
        topRightRect.setArcHeight(topRight);
        bottomRightRect.setArcWidth(bottomRight);
        bottomRightRect.setArcHeight(bottomRight);
        bottomLeftRect.setArcWidth(bottomLeft);
        bottomLeftRect.setArcHeight(bottomLeft);

        // Собираем прямоугольники в группу для обрезки изображения
        final Group clipGroup = new Group(topLeftRect, topRightRect, bottomRightRect, bottomLeftRect);

        publishInMainThreadAsSafeWithWaiting( ()->{
            // Both updates happen in one FX task, so the new image never appears without its clip.
            imageView.setImage(image);
            imageView.setClip(clipGroup);
        });

        return imageView;
    }


    /**
     * Returns an empty string when the OS is neither Windows nor Mac/Unix, or when anything fails;
     * failures are logged.
     */
    protected String determineJavaPathAsSafe(final IAppLogger appLogger){
        String result = "";
        try{
            if(getOSValidator().isWindows()){
                    //under Windows
                    String jarPath = JavaFxUtilsIV.class.getProtectionDomain().getCodeSource().getLocation().getPath();
                    // Strips the file name, then walks up two directories to the application root.
                    // A jar at /C:/MyApp/app/lib/x.jar gives the root /C:/MyApp, where a runtime
                    // folder is looked for. The %20 replacement decodes spaces only.
                    jarPath = jarPath.substring(0, jarPath.lastIndexOf("/"));
                    jarPath = jarPath.replaceAll("%20", " ");
                    File jarDir = new File(jarPath);
                    File appRoot = jarDir.getParentFile().getParentFile();

                    File jreRoot;

                    jreRoot = new File(appRoot, "runtime");

                    if(jreRoot.exists()) {
                        result = jreRoot.getAbsolutePath() + BIN_JAVA_WIN;
                    }else{
                        // Without a bundled runtime, the running JVM's java.home is used instead.
                        result = System.getProperty(JAVA_HOME) + BIN_JAVA_WIN;
                    }
            }else{
                if(getOSValidator().isMacOrUnixAndNotAndroid()){
                    result = System.getProperty(JAVA_HOME) + BIN_JAVA_LINUX;
                }
            }
        }catch(Throwable ex){
            appLogger.logError(TAG, "", ex);
        }
        
        return result;
    }

    protected OSValidator getOSValidator(){
        return OSValidator.getInstance();
    }

    protected JavaSystemProps getJavaSystemProps(){
        return JavaSystemProps.getInstance();
    }

    /**
     * Two getParent calls go from the executable past its bin folder to the JRE root, where the
     * 32-bit SDK folder is tried before the 64-bit one. /opt/jre/bin/java leads to
     * /opt/jre/javafx-sdk-19-x32. An empty string is returned when neither exists, and a path with
     * fewer than two parents throws.
     */
    public String determineFullPathToJavaFXLibs(final String fullPathToJavaOrJavawAsStr) throws Throwable{
        String result = "";
        Path fullPathToJavaOrJavawAsPath = Paths.get(fullPathToJavaOrJavawAsStr);
        Path pathToJavafx32 = fullPathToJavaOrJavawAsPath.getParent().getParent().resolve(JAVAFX_HOME_SHORT_32);
        boolean exists = pathToJavafx32.toFile().exists();
        String message = String.format("pathToJavafx32 = %s, exists = %s", pathToJavafx32, exists);
        // Each probe prints the path it checked and whether it exists to standard output.
        System.out.println(message);
        if(!exists) {
            Path pathToJavafx64 = fullPathToJavaOrJavawAsPath.getParent().getParent().resolve(JAVAFX_HOME_SHORT_64);
            exists = pathToJavafx64.toFile().exists();
            message = String.format("pathToJavafx64 = %s, exists = %s", pathToJavafx64, exists);
            System.out.println(message);
            if (exists) {
                result = pathToJavafx64.toString();
            }
        }else{
            result = pathToJavafx32.toString();
        }

        return result;
    }

    public void correctJavaLibPathWhenStartingAsSafe(final IAppLogger appLogger){
        try{
            boolean linuxButNoAndroid = getOSValidator().isMacOrUnixAndNotAndroid();
            boolean jvmX32 = getJavaSystemProps().isJvmX32();
            // Acts only for a 32-bit JVM on Mac or Unix outside Android; every other combination
            // leaves java.library.path unchanged.
            if( linuxButNoAndroid && jvmX32 ){
                String javaLibPathName = "java.library.path";
                String javaLibPathValue = System.getProperty(javaLibPathName);

                String javaPath = determineJavaPathAsSafe(appLogger);
                String fullPathToJavaFx = determineFullPathToJavaFXLibs( javaPath.toString() );
                Path javaFxLibAsPath = Paths.get(fullPathToJavaFx).resolve("lib");
                // Appends with the Unix path separator ":". If no SDK was found, the appended
                // entry is just the relative path lib. For example, /usr/lib becomes
                // /usr/lib:/opt/jre/javafx-sdk-19-x32/lib.
                String javaLibPathValueNew = javaLibPathValue + ":" + javaFxLibAsPath.toString();

                System.setProperty(javaLibPathName, javaLibPathValueNew);
                String javaLibPathReaded = System.getProperty(javaLibPathName);

                // Reads the property back and fails unless the stored value equals the new one;
                // that failure, like any other here, is logged.
                AnyValueCheckers.throwIfFalse(ObjectUtils.nullSafeEquals(javaLibPathReaded, javaLibPathValueNew));
            }
        }catch(Throwable ex){
            appLogger.logError(TAG, "", ex);
        }

    }


}
