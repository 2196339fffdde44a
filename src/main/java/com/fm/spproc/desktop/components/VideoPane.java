/*
 * Builds and maintains the desktop player's video area. A background image sits behind a scroll
 * pane, and the scroll pane's stack pane holds the video ImageView with an anchor pane for the
 * collapsed overview overlay on top. Construction, resizing and the overlay and visibility updates
 * call ThreadType.checkNoVisualThread first, and they change nodes by wrapping the work in
 * publishInMainThreadAsSafeWithWaiting. startResize turns off display updates on the video surface
 * and resizes the containers. repaintMe then schedules a runnable through rxHandler that posts a
 * repaint event to the visual updater, which resizes again, fits the video view to the scroll pane
 * and turns display updates back on. Player position, info and next-track updates are passed to
 * the overlay.
 */
package com.fm.spproc.desktop.components;

import com.fm.core.UpdateNextTrackCmdParam;
import com.fm.core.UpdatePlayerInfoCmdParam;
import com.fm.core.UpdatePlayerPositionCmdParam;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.core.interfaces.IRepaintMe;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.enums.ShowOrHideCursorSrc;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.RxHandler;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;

import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;

public class VideoPane extends AnchorPane implements IRepaintMe {
    private static final String TAG = VideoPane.class.getName();

    private static final double DEFAULT_ANCHORS = 0d;

    /**
     * Inset applied to all four anchors of the collapsed overview pane inside its container, so
     * the overlay sits 40 units in from each edge of the video area.
     */
    private static final double COLLAPSED_OVER_VIEW_PANE_ANCHORS = 40d;
    private static final double RESIZEABLE_BACK_IMAGE_ANCHOR = 0d;

    //there are 2 situations - skin is loaded, skin is not loaded
    public static final String BG_IMAGE_DEFAULT = "app/assets/images/" + "bg_image_shutterstoct_official.jpg";
    /**
     * Computed once when the class is initialized, so Provider's app wrapper and its player
     * process options must already be available before VideoPane is first used.
     */
    public static final String BG_IMAGE_FROM_SKIN = Provider.getAppWrapper().getPlayerProcessOptions().getSkinFolder() + "/drawable/bg_back.png";

    private ResizableBackImage resizableBackImage;
    private ScrollPane scrollPane;
    private StackPane stackPaneCont = null;
    protected ImageView imageViewForVideo;
    protected ImageViewVideoSurfaceByAI imageViewVideoSurface;
    private AnchorPane watermarkHeaderPane;
    private AnchorPane anchorPaneContForCollapsedOverViewPane;
    private CollapsedOverViewPane2024Sd1 collapsedOverViewPane;

    /**
     * Used by repaintMe to schedule attachVideoSurfaceRunnable after a delay.
     */
    private RxHandler rxHandler = new RxHandler();
    /**
     * Built once in initCore and reused for every delayed repaint, so scheduling does not create a
     * new runnable each time.
     */
    private Runnable attachVideoSurfaceRunnable = null;

    /**
     * The only way to get an instance, because the constructor is private. It must be called off
     * the visual thread because initCore builds the whole node tree there. The instance's own
     * stylesheet list is cleared, videoPane.css is registered through StyleController instead, and
     * then the root style class is added.
     */
    public static VideoPane createInstance() throws Throwable {
        ThreadType.checkNoVisualThread();

        VideoPane result = new VideoPane();

        result.getStylesheets().clear();
        StyleController.getInstance().addNewStyleClass("/app/styles/videoPane.css");

        result.getStyleClass().add("root-pane-video-pane");

        return result;
    }

    private VideoPane() throws Throwable {
        initCore();
    }

    /**
     * The attach runnable is created before any child exists. Later, repaintMe only schedules it
     * and does not build it.
     */
    protected void initCore() throws Throwable {
        ThreadType.checkNoVisualThread();

        createSettingsForMe();

        attachVideoSurfaceRunnable = createAttachVideoSurfaceRunnable();

        resizableBackImage = ResizableBackImage.createInstance(
                getAppLogger(),
                BG_IMAGE_DEFAULT, BG_IMAGE_FROM_SKIN);
        getChildren().add(resizableBackImage);
        getJavaFxUtilsIV().setAnchors(this, resizableBackImage,
                RESIZEABLE_BACK_IMAGE_ANCHOR, RESIZEABLE_BACK_IMAGE_ANCHOR,
                RESIZEABLE_BACK_IMAGE_ANCHOR, RESIZEABLE_BACK_IMAGE_ANCHOR);

        // Added after the background image, so the scroll pane and the video inside it are drawn
        // over the background. Both use all-zero anchors, so they fill this pane.
        scrollPane = createScrollPaneFtChilds();
        getChildren().add(scrollPane);
        getJavaFxUtilsIV().setAnchors(this, scrollPane,
                DEFAULT_ANCHORS, DEFAULT_ANCHORS,
                DEFAULT_ANCHORS, DEFAULT_ANCHORS);
    }

    /**
     * Also stores the new stack pane in stackPaneCont. The repaint methods later read sizes from
     * that field.
     */
    protected ScrollPane createScrollPaneFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        ScrollPane result = getJavaFxUtilsIV().overrideStyle(new ScrollPane(), "scroll-pane-cont-video-pane");
        stackPaneCont = createStackPaneContFtChilds();
        result.setContent(stackPaneCont);
        return result;
    }

    /**
     * The video view is added first and the overlay container second, so the overlay is drawn on
     * top of the video. This method also assigns imageViewForVideo and
     * anchorPaneContForCollapsedOverViewPane as fields.
     */
    protected StackPane createStackPaneContFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        StackPane result = getJavaFxUtilsIV().overrideStyle(new StackPane(), "stack-pane-cont-video-pane");

        imageViewForVideo = createImageViewForVideo();
        result.getChildren().add(imageViewForVideo);

        anchorPaneContForCollapsedOverViewPane = createAnchorPaneContForCollapsedOverViewPaneFtChilds();
        result.getChildren().add(anchorPaneContForCollapsedOverViewPane);

        return result;
    }

    protected AnchorPane createAnchorPaneContForCollapsedOverViewPaneFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        AnchorPane result = getJavaFxUtilsIV().overrideStyle(new AnchorPane(),
                "anchor-pane-cont-for-collapsed-over-view-pane");

        collapsedOverViewPane = CollapsedOverViewPane2024Sd1.createInstance(this);
        result.getChildren().add(collapsedOverViewPane);
        getJavaFxUtilsIV().setAnchors(
                result, collapsedOverViewPane,
                COLLAPSED_OVER_VIEW_PANE_ANCHORS, COLLAPSED_OVER_VIEW_PANE_ANCHORS,
                COLLAPSED_OVER_VIEW_PANE_ANCHORS, COLLAPSED_OVER_VIEW_PANE_ANCHORS);

        return result;
    }

    /**
     * Builds a watermark layer at half opacity. It holds a logo fitted into 175 by 40 with its
     * ratio kept, and a text label, each anchored 40 units in on two sides. The pane, the logo and
     * the label are all mouse transparent, so clicks pass through to the nodes beneath.
     */
    protected AnchorPane createWatermarkHeaderPaneFtChilds() throws Throwable {
        ThreadType.checkNoVisualThread();

        AnchorPane result = getJavaFxUtilsIV().overrideStyle(new AnchorPane(), "watermark-pane-video-pane");
        result.setOpacity(0.5);
        result.setMouseTransparent(true);

        ImageView logotype = new ImageView();
        logotype.setMouseTransparent(true);
        logotype.setPreserveRatio(true);
        logotype.setSmooth(true);
        logotype.setPickOnBounds(true);

        final String FM_IMAGE = "app/assets/images/newLogo2023.png";
        final String FM_IMAGE_FROM_SKIN = "";
        final double FM_IMAGE_VIEW_WIDTH = 175d;
        final double FM_IMAGE_VIEW_HEIGHT = 40d;
        Image bgImageSource = ResizableBackImage.createImageFromSkinOrDefaultAsSafe(getAppLogger(), FM_IMAGE, FM_IMAGE_FROM_SKIN).getImage();
        logotype.setImage(bgImageSource);
        logotype.setFitWidth(FM_IMAGE_VIEW_WIDTH);
        logotype.setFitHeight(FM_IMAGE_VIEW_HEIGHT);

        result.getChildren().add(logotype);

        double logotypeAnchor = 40d;
        getJavaFxUtilsIV().setAnchors(
                result, logotype,
                logotypeAnchor, null, null, logotypeAnchor);

        Label someTextLabel = getJavaFxUtilsIV().overrideStyle(new Label(), "point-name-label-for-video-pane");
        someTextLabel.setText("Some point name for watermark");
        someTextLabel.setMouseTransparent(true);

        result.getChildren().add(someTextLabel);

        getJavaFxUtilsIV().setAnchors(
                result, someTextLabel,
                logotypeAnchor, logotypeAnchor,
                null, null);

        return result;
    }

    /**
     * Also wraps the new view in imageViewVideoSurface and hands that surface to initVideoSurface
     * on the VLC player singleton. preserveRatio keeps the frame's aspect when the fit width and
     * height are later set from the scroll pane size.
     */
    protected ImageView createImageViewForVideo() throws Throwable {
        ThreadType.checkNoVisualThread();

        ImageView result = new ImageView();
        result.setPreserveRatio(true);

        imageViewVideoSurface = new ImageViewVideoSurfaceByAI(getAppLogger(), result);
        getVlcVideoPlayer().initVideoSurface(imageViewVideoSurface);

        return result;
    }

    protected VlcVideoPlayer getVlcVideoPlayer() {
        return VlcVideoPlayer.getInstance();
    }

    protected void createSettingsForMe() {
        getJavaFxUtilsIV().applyFastSpeed(this);
    }

    /**
     * Called when a resize begins. Display updates on the video surface are turned off first. Then
     * the stack pane, watermark and overlay are resized in that order, because the last two read
     * stackPaneCont's size. Only the attach runnable turns display updates back on.
     */
    @Override
    public void startResize() throws Throwable {
        ThreadType.checkNoVisualThread();

        setEnableUpdateDisplay(false);

        repaintStackPaneInAnyThread();
        repaintWatermarkPaneInAnyThread();
        repaintAnchorPaneContForCollapsedOverViewPaneInBackThread();
    }

    @Override
    public void repaintMe() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (resizableBackImage != null) {
            resizableBackImage.repaintMe();
        }

        // restart the delayed re-attach of the video surface
        rxHandler.removeCallbacks(null);
        // The runnable checks that it runs on the visual thread, so rxHandler must deliver it
        // there. With this 1000 ms delay it fires one second after this call.
        rxHandler.postDelayed(attachVideoSurfaceRunnable, 1000);
    }

    /**
     * The runnable does not repaint directly. On the visual thread it wraps the repaint work in a
     * RunnableAsSafe and queues it with the visual updater as an onRepaint event. That work calls
     * repaintAnchorPaneContForCollapsedOverViewPaneInBackThread, which requires a non-visual
     * thread, so the updater must run it off the visual thread. An exception while building or
     * queuing the event is logged, not rethrown.
     */
    protected Runnable createAttachVideoSurfaceRunnable() {
        Runnable result = new Runnable() {
            @Override
            public void run() {
                try {
                    ThreadType.checkVisualThread();

                    RunnableAsSafe runnableAsSafe = new RunnableAsSafe(
                            getAppLogger(), () -> {
                        repaintStackPaneInAnyThread();
                        repaintWatermarkPaneInAnyThread();
                        repaintAnchorPaneContForCollapsedOverViewPaneInBackThread();

                        // The video view is fitted to the scroll pane's current size before
                        // setEnableUpdateDisplay(true) runs. Because preserveRatio is on, a 1280
                        // by 720 frame in a 1000 by 1000 scroll pane ends up 1000 by 562.5.
                        if (imageViewForVideo != null) {
                            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                                imageViewForVideo.setFitWidth(scrollPane.getWidth());
                                imageViewForVideo.setFitHeight(scrollPane.getHeight());
                            });

                        }

                        setEnableUpdateDisplay(true);
                    });

                    // the repaint is handed over to the visual updater
                    VisualUpdaterEvent event = new VisualUpdaterEvent();
                    event.setRunnableAsSafe(runnableAsSafe);
                    event.setEventType(VisualUpdaterEventType.vlcVideoPlayer_videoPlayer_onRepaint);
                    getVisualUpdaterProvider().addEvent(event);
                } catch (Throwable ex) {
                    getAppLogger().logError(TAG,"", ex);
                }
            }
        };
        return result;
    }

    /**
     * Does nothing while watermarkHeaderPane is null. Otherwise it sets the watermark's preferred
     * width from the stack pane, so it must follow repaintStackPaneInAnyThread, which sizes that
     * pane.
     */
    protected void repaintWatermarkPaneInAnyThread() {
        if (watermarkHeaderPane != null) {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                watermarkHeaderPane.setPrefWidth(stackPaneCont.getWidth());
            });
        }
    }

    /**
     * Sizes the overlay container to the stack pane, then calls the overlay's own repaintMe on the
     * calling thread. That is one reason this method must run off the visual thread.
     */
    protected void repaintAnchorPaneContForCollapsedOverViewPaneInBackThread() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (anchorPaneContForCollapsedOverViewPane != null) {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                anchorPaneContForCollapsedOverViewPane.setPrefWidth(stackPaneCont.getWidth());
                anchorPaneContForCollapsedOverViewPane.setPrefHeight(stackPaneCont.getHeight());
            });

            if (collapsedOverViewPane != null) {
                collapsedOverViewPane.repaintMe();
            }
        }
    }

    /**
     * applyCss and layout run before any sizes are read, so the stack pane's CSS and child layout
     * are current. The scroll pane's width and height in its parent then go to
     * applySizeForMinPrefMax, so a 1000 by 600 scroll pane gives the stack pane 1000 by 600.
     */
    protected void repaintStackPaneInAnyThread() {
        if (stackPaneCont != null) {
            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                stackPaneCont.applyCss();
                stackPaneCont.layout();
                getJavaFxUtilsIV().applySizeForMinPrefMax(stackPaneCont, scrollPane.getBoundsInParent().getWidth(), scrollPane.getBoundsInParent().getHeight());
            });
        }
    }

    protected VisualUpdaterProvider getVisualUpdaterProvider() {
        return Provider.getAppWrapper().getVisualUpdaterProvider();
    }

    protected static JavaFxUtilsIV getJavaFxUtilsIV() {
        return JavaFxUtilsIV.getInstance();
    }

    protected static ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }

    protected IAppLogger getAppLogger() {
        return Provider.getAppLogger();
    }

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    public boolean isVideoPlayerPane2023Visible() {
        return false;
    }

    public void updateOpacityForCollapsedOverViewHeader() throws Throwable {
        ThreadType.checkNoVisualThread();

        if (collapsedOverViewPane != null) {
            collapsedOverViewPane.updateOpacityForCollapsedOverViewHeader();
        }
    }

    /**
     * The parameter is read only when the overlay exists, so a null parameter is ignored when
     * collapsedOverViewPane is null.
     */
    public void updatePlayerPosition(UpdatePlayerPositionCmdParam updatePlayerPositionCmdParam) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (collapsedOverViewPane != null) {
            collapsedOverViewPane.updatePlayerPosition(updatePlayerPositionCmdParam.getPositionMs(), updatePlayerPositionCmdParam.getDurationMs());
        }
    }

    public void updatePlayerInfo(UpdatePlayerInfoCmdParam updatePlayerInfoCmdParam) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (collapsedOverViewPane != null) {
            collapsedOverViewPane.updatePlayerInfo(updatePlayerInfoCmdParam.getPlayerInfo());
        }
    }

    public void updateNextTrack(UpdateNextTrackCmdParam updateNextTrackCmdParam) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (collapsedOverViewPane != null) {
            collapsedOverViewPane.updateNextTrack(updateNextTrackCmdParam.getNextTrack());
        }
    }

    /**
     * Returns the overlay container assigned during construction.
     */
    public AnchorPane getPaneForResizeFtMoving() {
        return anchorPaneContForCollapsedOverViewPane;
    }

    /**
     * Both visibility changes run in one block through publishInMainThreadAsSafeWithWaiting. The
     * overlay header is then updated with hasVideo set to true.
     */
    public void showVideoPlayerFtHideBgImage() throws Throwable {
        ThreadType.checkNoVisualThread();

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            resizableBackImage.setVisible(false);
            imageViewForVideo.setVisible(true);
        });
        updateHeaderVisibility(true);
    }

    /**
     * Mirror of showVideoPlayerFtHideBgImage: the video view is hidden, the background is shown,
     * and the overlay header gets hasVideo set to false.
     */
    public void hideVideoPlayerFtShowBgImage() throws Throwable {
        ThreadType.checkNoVisualThread();

            getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
                imageViewForVideo.setVisible(false);
                resizableBackImage.setVisible(true);
            });
        updateHeaderVisibility(false);
    }

    /**
     * Clears the image shown in the video view, leaving the view itself in place.
     */
    public void setNullForVideoPaneImageViewForVideo() throws Throwable {
        ThreadType.checkNoVisualThread();

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            imageViewForVideo.setImage(null);
        });
    }

    protected void updateHeaderVisibility(boolean hasVideo) throws Throwable {
        ThreadType.checkNoVisualThread();
        if (collapsedOverViewPane != null) {
            collapsedOverViewPane.updateHeaderVisibility(hasVideo);
        }
    }

    /**
     * Does nothing until createImageViewForVideo has created the surface. Otherwise it calls the
     * surface's timestamp update with null.
     */
    public void updateLastFrameTimestamp() {
        if (imageViewVideoSurface != null) {
            imageViewVideoSurface.updateLastFrameTimestamp(null);
        }
    }

    public void updateLastSleepTimestampNs() {
        if (imageViewVideoSurface != null) {
            imageViewVideoSurface.updateLastSleepTimestampNs(null);
        }
    }

    /**
     * Passes the flag to the video surface. startResize passes false and the attach runnable
     * passes true. The call is ignored before the surface exists.
     */
    public void setEnableUpdateDisplay(boolean enableUpdateDisplay) {
        if (imageViewVideoSurface != null) {
            imageViewVideoSurface.setEnableUpdateDisplay(enableUpdateDisplay);
        }
    }

    /**
     * Unlike the other methods that pass calls to the overlay, this one makes no thread check.
     */
    public void sendCmdToShowCursor(ShowOrHideCursorSrc showOrHideCursorSrc) {
        if (collapsedOverViewPane != null) {
            collapsedOverViewPane.sendCmdToShowCursor(showOrHideCursorSrc);
        }
    }
}
