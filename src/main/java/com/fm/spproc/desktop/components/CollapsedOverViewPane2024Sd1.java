/*
 * A collapsed overview pane that stacks a header, a center pane kept hidden until shown, and a
 * management pane in a VBox anchored to all four edges. Its update methods must be called off the
 * visual thread. They forward data to the header or management pane and do nothing while those
 * children are null. Mouse moves and clicks are throttled by jobs queued on the visual updater
 * provider: moves show the cursor again, and clicks also post an OPEN_MANAGE_EXPANDED_PANE command
 * to the player process. Each showing of the cursor reschedules a job that hides it after five
 * seconds.
 */
package com.fm.spproc.desktop.components;

import com.fm.core.Alert;
import com.fm.core.InterProcessCmdFtResults;
import com.fm.core.InterProcessCmdFtResultsFactory;
import com.fm.core.MainViewPlayerInfo;
import com.fm.core.MainViewStatusInfo;
import com.fm.core.PlayerProcessStateDescr;
import com.fm.core.TotalMainQTrack;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.InterProcessCommandType;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.AnyValueCheckers;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.enums.CircleButtonType;
import com.fm.spproc.core.enums.ShowOrHideCursorSrc;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.components.stages.MainStage;
import com.fm.spproc.desktop.provider.CmdsExchangeQueueProvider;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.RxHandler;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;
import com.fm.spproc.start.Main;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class CollapsedOverViewPane2024Sd1 extends AnchorPane {

	private static final String TAG = CollapsedOverViewPane2024Sd1.class.getName();

	/**
	 * A zero margin on every side, so the content VBox fills the whole pane.
	 */
	private static final double VBOX_CONT_ANCHOR = 0;

	private static final long CHANGE_VISIBLE_OF_UNDER_TONGUE_PANE_INTERVAL_MS = 10000;
	private static final long CHANGE_VISIBLE_OF_UNDER_TONGUE_PANE_INTERVAL_MS_TO_CHECK = 5000;

	private static final double OPACITY_WHEN_VIDEO_PLAYER_IS_VISIBLE = 0.5;

	private static final double OPACITY_WHEN_VIDEO_PLAYER_IS_NOT_VISIBLE = 1.0;

	/**
	 * The minimum gap between the first move of a burst and showing the cursor again. For example,
	 * if the first move is at t=1000 ms, a queued check at t=1300 does nothing, while one at
	 * t=1500 shows the cursor and resets the burst start.
	 */
	private static final long ACTION_WHEN_MOUSE_WAS_MOVED_INTERVAL_MS = 500;

	/**
	 * Clicks within 3000 ms of the last handled click are dropped. For example, after a click
	 * handled at T, a click at T+2000 is ignored and one at T+3100 is handled. The first click
	 * always passes, because the stored time starts at 0.
	 */
	private static final long ACTION_WHEN_MOUSE_WAS_CLICKED_INTERVAL_MS = 3000;

	/**
	 * A marker meaning that no move burst is in progress; the MOUSE_MOVED handler records a start
	 * time only while the field holds this value.
	 */
	private static final long LAST_MOUSE_MOVED_TIME_MS_ZERO = 0;

	/**
	 * Delay before the cursor is hidden after it was last shown.
	 */
	private static final long DELAY_BEFORE_HIDE_CURSOR_MS = 5000;

	private VBox vBoxCont;
	private HeaderForCollapsedOverViewPane2024Sd1 headerForCollapsedOverViewPane;
	private VBox vBoxForGusliFMCenterPane;
	private GusliFMCenterPane2024Sd1 gusliFMCenterPane;
	private ManageCollapsedPane2024Sd1 manageCollapsedPane;

	/**
	 * Static, so every instance posts its hide jobs to the same handler.
	 */
	private static volatile RxHandler rxHandler = new RxHandler();

	/**
	 * Created once in createSettingsForMe. The same object is reused so that sendCmdToHideCursor
	 * can remove the earlier post before posting it again.
	 */
	private volatile RunnableAsSafe hideCursorAction = null;

	/**
	 * Last moved time (ms)
	 */
	private volatile long lastMouseMovedTimeMs = LAST_MOUSE_MOVED_TIME_MS_ZERO;

	/**
	 * Time (ms) of the last action executed after a mouse click.
	 */
	private final AtomicLong lastExecActionAfterMouseClickedTimeMs = new AtomicLong(0);

	/**
	 * Given at creation and handed to the management pane; it is also asked whether the video
	 * player is visible when the header opacity is updated.
	 */
	protected VideoPane defaultStatePane;

	/**
	 * Runs off the visual thread. Only the pane's own stylesheets are cleared before the root
	 * style class is added.
	 */
	public static CollapsedOverViewPane2024Sd1 createInstance(VideoPane defaultStatePane) throws Throwable {
		ThreadType.checkNoVisualThread();

		CollapsedOverViewPane2024Sd1 collapsedOverViewPane = new CollapsedOverViewPane2024Sd1(defaultStatePane);
		collapsedOverViewPane.getStylesheets().clear();
		StyleController.getInstance().addNewStyleClass("/app/styles/collapsedOverViewPane2024Sd1.css");
		collapsedOverViewPane.getStyleClass().add("root-pane-covp2024-sd1");

		return collapsedOverViewPane;
	}

	private CollapsedOverViewPane2024Sd1(VideoPane defaultStatePane) throws Throwable {
		super();
		init(defaultStatePane);
	}

	/**
	 * defaultStatePane is assigned before the children are built, because createVBoxContFtChilds
	 * passes it to ManageCollapsedPane2024Sd1.createInstance. createSettingsForMe runs before the
	 * content exists.
	 */
	protected void init(VideoPane defaultStatePane) throws Throwable {
		ThreadType.checkNoVisualThread();

		this.defaultStatePane = defaultStatePane;

		// create My Settings
		createSettingsForMe();

		vBoxCont = createVBoxContFtChilds();
		this.getChildren().add(vBoxCont);
		getJavaFxUtilsIV().setAnchors(this, vBoxCont, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR, VBOX_CONT_ANCHOR,
				VBOX_CONT_ANCHOR);

	}

	/**
	 * The order of adding sets the layout from top to bottom: header, center container, management
	 * pane. Vgrow ALWAYS gives the center container all spare height.
	 */
	protected VBox createVBoxContFtChilds() throws Throwable {
		VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-cont-covp2024-sd1");

		headerForCollapsedOverViewPane = HeaderForCollapsedOverViewPane2024Sd1.createInstance();
		vBox.getChildren().add(headerForCollapsedOverViewPane);

		vBoxForGusliFMCenterPane = createVBoxForGusliFMCenterPaneFtChilds();
		vBox.getChildren().add(vBoxForGusliFMCenterPane);
		VBox.setVgrow(vBoxForGusliFMCenterPane, Priority.ALWAYS);

		manageCollapsedPane = ManageCollapsedPane2024Sd1.createInstance(defaultStatePane);
		vBox.getChildren().add(manageCollapsedPane);

		return vBox;
	}

	protected VBox createVBoxForGusliFMCenterPaneFtChilds() throws Throwable {
		VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-for-gusli-fm-center-pane-covp2024-sd1");

		gusliFMCenterPane = GusliFMCenterPane2024Sd1.createInstance();
		// Starts hidden; showGusliFMCenterPaneAsSafe makes it visible later.
		gusliFMCenterPane.setVisible(false);
		vBox.getChildren().add(gusliFMCenterPane);

		return vBox;
	}

	public void startResize() throws Throwable {
		ThreadType.checkNoVisualThread();
	}

	public void repaintMe() throws Throwable {
		ThreadType.checkNoVisualThread();
		if (headerForCollapsedOverViewPane != null) {
			headerForCollapsedOverViewPane.repaintMe();
		}
		if (manageCollapsedPane != null) {
			manageCollapsedPane.repaintMe();
		}
	}

	public boolean isInformationPaneVisible() {
		boolean result = false;
		if (manageCollapsedPane != null) {
			result = manageCollapsedPane.isInformationPaneVisible();
		}
		return result;
	}

	/**
	 * The visibility change is posted to the main thread and waited for; no thread check is made
	 * here.
	 */
	public void showGusliFMCenterPaneAsSafe() {
		getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
			if (gusliFMCenterPane != null) {
				gusliFMCenterPane.setVisible(true);
			}
		});
	}

	public void updatePlayerPosition(long position, long duration) throws Throwable {
		ThreadType.checkNoVisualThread();
		if (manageCollapsedPane != null) {
			manageCollapsedPane.updatePlayerPosition(position, duration);
		}
	}

	public void updatePlayerInfo(MainViewPlayerInfo playerInfo) throws Throwable {
		ThreadType.checkNoVisualThread();
		if (manageCollapsedPane != null) {
			manageCollapsedPane.updatePlayerInfo(playerInfo);
		}
	}

	public void updateNextTrack(TotalMainQTrack nextTrack) throws Throwable {
		ThreadType.checkNoVisualThread();
		if (manageCollapsedPane != null) {
			manageCollapsedPane.updateNextTrack(nextTrack);
		}
	}

	/**
	 * The header opacity depends on two readings: whether the video player pane is visible and
	 * whether the management pane's under-tongue pane is collapsed.
	 */
	public void updateOpacityForCollapsedOverViewHeader() throws Throwable {
		ThreadType.checkNoVisualThread();
		if (headerForCollapsedOverViewPane != null && manageCollapsedPane != null) {
			boolean videoPlayerVisible = this.defaultStatePane.isVideoPlayerPane2023Visible();
			boolean collapsedTonguePane = manageCollapsedPane.isCollapsedUnderTonguePane();
			headerForCollapsedOverViewPane.updateOpacityForSomeComponents(videoPlayerVisible, collapsedTonguePane);

		}
	}

	public void updateStyleForInformationCircleButton(CircleButtonType circleButtonType) throws Throwable {
		ThreadType.checkNoVisualThread();
		if (manageCollapsedPane != null) {
			manageCollapsedPane.updateStyleForInformationCircleButton(circleButtonType);
		}
	}

	public void updatePlaceId(String placeTitle) throws Throwable {
		ThreadType.checkNoVisualThread();
		if (manageCollapsedPane != null) {
			manageCollapsedPane.updatePlaceId(placeTitle);
		}
	}

	public void updateStatuses(List<MainViewStatusInfo> statuses) throws Throwable {
		ThreadType.checkNoVisualThread();
		if (manageCollapsedPane != null) {
			manageCollapsedPane.updateStatuses(statuses);
		}
	}

	public void updateAlerts(List<Alert> alerts) throws Throwable {
		ThreadType.checkNoVisualThread();
		if (manageCollapsedPane != null) {
			manageCollapsedPane.updateAlerts(alerts);
		}
	}

	/**
	 * Registers the move and click handlers, then sends a first show command that sets the default
	 * cursor and schedules the first hide five seconds later. hideCursorAction must exist before
	 * that command, since sendCmdToHideCursor posts it.
	 */
	protected void createSettingsForMe() {
		getJavaFxUtilsIV().applyFastSpeed(this);

		hideCursorAction = createHideCursorAction();
		this.addEventHandler(MouseEvent.MOUSE_MOVED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {

				// Records only the first move of a burst, so the throttle measures from the start
				// of the burst and not from the latest move.
				if (lastMouseMovedTimeMs == LAST_MOUSE_MOVED_TIME_MS_ZERO) {
					lastMouseMovedTimeMs = System.currentTimeMillis();
				}
				actionWhenMouseWasMovedAsSafe();
			}
		});

		this.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {
				actionWhenMouseWasClickedAsSafe();
			}
		});

		sendCmdToShowCursor(ShowOrHideCursorSrc.CollapsedOverViewPane2024Sd1_createSettingsForMe);
	}

	// Restarts the delayed hiding of the cursor.
	protected void sendCmdToHideCursor(String caller) throws Throwable {
		// Throws unless the caller is sendCmdToShowCursor, so the hide schedule is restarted only
		// as part of showing the cursor.
		AnyValueCheckers.throwIfClassCallerNoEqualsToEtalon("sendCmdToShowCursor", caller);
		rxHandler.removeCallbacks(hideCursorAction);
		rxHandler.postDelayed(hideCursorAction, DELAY_BEFORE_HIDE_CURSOR_MS);
	}

	public void sendCmdToShowCursor(ShowOrHideCursorSrc showOrHideCursorSrc) {
		// Failures in scheduling or in the main-thread post are logged and not rethrown.
		try {
			sendCmdToHideCursor("sendCmdToShowCursor");
			getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
				MainStage mainStage = Main.getMain().getVisualApp().getPrimaryStage();
				if (mainStage != null) {
					mainStage.getMainStageRootPane()
							.updateCursorForVideoPane(Cursor.DEFAULT);
				}
			});
		} catch (Throwable ex) {
			getAppLogger().logError(TAG, "", ex);
		}
	}

	/**
	 * The job switches the cursor over the video pane to NONE on the main thread; RunnableAsSafe
	 * is given the logger for failures inside the job.
	 */
	protected RunnableAsSafe createHideCursorAction() {
		return new RunnableAsSafe(getAppLogger(), () -> {
			getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
				MainStage mainStage = Main.getMain().getVisualApp().getPrimaryStage();
				if (mainStage != null) {
					mainStage.getMainStageRootPane()
							.updateCursorForVideoPane(Cursor.NONE);
				}
			});
		});
	}

	/**
	 * The throttle check runs inside the queued job, not in the event handler, and the timestamp
	 * is set only after the hide and show actions have run.
	 */
	protected void actionWhenMouseWasClickedAsSafe() {
		try {
			RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
				long currTimeMs = System.currentTimeMillis();
				long diffMs = currTimeMs - lastExecActionAfterMouseClickedTimeMs.get();
				if (diffMs >= ACTION_WHEN_MOUSE_WAS_CLICKED_INTERVAL_MS) {

					hideVideoWindowCmdAsSafe();
					sendCmdToShowCursor(
							ShowOrHideCursorSrc.CollapsedOverViewPane2024Sd1_actionWhenMouseWasClickedAsSafe);

					lastExecActionAfterMouseClickedTimeMs.set(currTimeMs);
				}
			});
			VisualUpdaterEvent event = new VisualUpdaterEvent(
					VisualUpdaterEventType.vlcVideoPlayer_CollapsedOverViewPane2024Sd1_actionWhenMouseWasClicked,
					runnableAsSafe);
			getVisualUpdaterProvider().addEvent(event);
		} catch (Throwable ex) {
			getAppLogger().logError(TAG, "", ex);
		}
	}

	// intermediate public static with exception handling
	public static void hideVideoWindowCmdAsSafe() {
		try {

			// Works on a cloned state descriptor, attaches one OPEN_MANAGE_EXPANDED_PANE command
			// without parameters, and queues the descriptor on the command exchange queue.
			PlayerProcessStateDescr playerProcessStateDescrCloned = getVlcVideoPlayer()
					.getPlayerProcessStateDescrCloned();

			InterProcessCmdFtResults openManageExpandedPane = getInterProcessCmdFtResultsFactory()
					.createCommandWOParams(InterProcessCommandType.OPEN_MANAGE_EXPANDED_PANE);

			playerProcessStateDescrCloned
					.setCommandsFtResults(Arrays.asList(new InterProcessCmdFtResults[] { openManageExpandedPane }));

			getCmdsExchangeQueueProvider().addEvent(playerProcessStateDescrCloned);
		} catch (Throwable ex) {
			getAppLogger().logError(TAG, "", ex);
		}
	}

	/**
	 * Each move event queues its own job; every job compares the current time with the burst
	 * start, so only those run 500 ms or more after it act.
	 */
	protected void actionWhenMouseWasMovedAsSafe() {
		try {
			RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
				long currTimeMs = System.currentTimeMillis();
				long diffMs = currTimeMs - lastMouseMovedTimeMs;
				if (diffMs >= ACTION_WHEN_MOUSE_WAS_MOVED_INTERVAL_MS) {
					sendCmdToShowCursor(
							ShowOrHideCursorSrc.CollapsedOverViewPane2024Sd1_actionWhenMouseWasMovedAsSafe);
					// Resets the burst so the next move records a new start; without this, every
					// later queued check would pass at once.
					lastMouseMovedTimeMs = LAST_MOUSE_MOVED_TIME_MS_ZERO;
				}
			});
			VisualUpdaterEvent event = new VisualUpdaterEvent(
					VisualUpdaterEventType.vlcVideoPlayer_CollapsedOverViewPane2024Sd1_actionWhenMouseWasMoved,
					runnableAsSafe);
			getVisualUpdaterProvider().addEvent(event);
		} catch (Throwable ex) {
			getAppLogger().logError(TAG, "", ex);
		}
	}

	public void updateAddressAndPointName(String address, String pointName) throws Throwable {
		ThreadType.checkNoVisualThread();
		if (headerForCollapsedOverViewPane != null) {
			headerForCollapsedOverViewPane.updateAddressAndPointName(address, pointName);
		}
	}

	/**
	 * When hasVideo is true the header becomes fully transparent (0.0), otherwise fully opaque
	 * (1.0). The value is copied into a final local so the lambda can capture it.
	 */
	public void updateHeaderVisibility(boolean hasVideo) throws Throwable {
		ThreadType.checkNoVisualThread();
		if (headerForCollapsedOverViewPane != null) {
			double actualOpacity = OPACITY_WHEN_VIDEO_PLAYER_IS_NOT_VISIBLE;
			if (hasVideo == true) {
				actualOpacity = 0.0;
			}
			double opacityFinal = actualOpacity;
			getJavaFxUtilsIV()
					.publishInMainThreadAsSafeWithWaiting(() -> headerForCollapsedOverViewPane.setOpacity(opacityFinal));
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

	protected static IAppLogger getAppLogger() {
		return Provider.getAppLogger();
	}

	protected static VlcVideoPlayer getVlcVideoPlayer() {
		return VlcVideoPlayer.getInstance();
	}

	protected static InterProcessCmdFtResultsFactory getInterProcessCmdFtResultsFactory() {
		return InterProcessCmdFtResultsFactory.getInstance();
	}

	protected static CmdsExchangeQueueProvider getCmdsExchangeQueueProvider() {
		return CmdsExchangeQueueProvider.getInstance();
	}
}
