/*
 * Builds and shows a popup menu pane offering four window modes (full screen, bottom pane, widget,
 * tray), with a small arrow that points at the node that opened it. showCasesOfCollapsePaneAsSafe
 * is the entry point: it queues a visual-updater event whose task builds the pane, wires one
 * action per item through updateItemsProcs, measures the pane, positions it against the caller and
 * shows it inside a ParentForPopupPanes host. Each item click runs its action, which disables the
 * host and removes it from the popup container. Three of the actions then send a command to the
 * player process, wait one second and re-enable the host.
 */
package com.fm.spproc.desktop.components;

import com.fm.core.InterProcessCmdFtResults;
import com.fm.core.InterProcessCmdFtResultsFactory;
import com.fm.core.PlayerProcessStateDescr;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.InterProcessCommandType;
import com.fm.core.enums.StringKeyFm;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.core.interfaces.RunnableWithThrow;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.libcore4all.utils.asynctask.AsyncRXTask;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.enums.OneItemCaseOfCollapsePaneType;
import com.fm.spproc.core.interfaces.IPaneToShowPopup;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.core.utils.ResourceHelper;
import com.fm.spproc.desktop.provider.CmdsExchangeQueueProvider;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;
import com.fm.spproc.start.Main;

import java.util.Arrays;

import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class CasesOfCollapsePane //
    extends AnchorPane //
{
  private static final String TAG = CasesOfCollapsePane.class.getName();

  /**
   * Vertical gap, in pixels, left between the pane's bottom edge and the caller's top edge when
   * the pane opens above the caller.
   */
  private static final double SMALL_HEIGHT_DIFF_FOR_BEAUTY = 5.0;
  private static final double EMPTY_PANE_SIZE = 6.0;

  private static final String ARROW_UP_IMAGE = "app/assets/images/arrowUp.png";
  private static final String ARROW_DOWN_IMAGE = "app/assets/images/arrowDown.png";
  private static final double ARROW_IMAGE_VIEW_WIDTH = 10.0;
  private static final double ARROW_IMAGE_VIEW_HEIGHT = 6.0;

  private static final double HINT_PANE_BACKGROUND_RADIUS = 20.0;

  private static final double TEXT_TOP_ANCHOR = 20.0;
  private static final double TEXT_RIGHT_ANCHOR = 20.0;
  private static final double TEXT_BOTTOM_ANCHOR = 20.0;
  private static final double TEXT_LEFT_ANCHOR = 20.0;

  /**
   * Added to the computed layout X so the pane's drop shadow, which is defined in the stylesheet,
   * does not shift the arrow away from the caller's centre.
   */
  private static final double CASES_OF_COLLAPSE_PANE_LAYOUT_X_SHADOW_DIFF = 4.0;

  /**
   * Fixed width of the spacer to the right of the arrow. getCoordsOfArrow depends on it, so
   * changing it also moves the computed popup position.
   */
  private static final double EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH = 20.0;

  /* fields */
  private boolean useTopArrow = true;

  private VBox vBoxOuter = null;
  private AnchorPane whiteAnchorPane = null;
  /**
   * Holds whichever arrow was created. Only one arrow row is ever built per instance.
   */
  private ImageView arrowImage = null;

  /**
   * Actions run when the matching item is clicked. They stay null until updateItemsProcs is
   * called, and execRunable turns a click on a null action into a no-op.
   */
  private RunnableAsSafe expandToFullScreen;
  private RunnableAsSafe collapseToBottomPane;
  private RunnableAsSafe collapseToWidget;
  private RunnableAsSafe collapseToTheTray;

  /* static methods */
  public static CasesOfCollapsePane createInstance(boolean useTopArrow) throws Throwable {
    // Clears the instance's own stylesheets, then registers the shared stylesheet with
    // StyleController, so the look comes from that shared sheet plus the root style class.
    ThreadType.checkNoVisualThread();
    CasesOfCollapsePane casesOfCollapsePane = new CasesOfCollapsePane(useTopArrow);
    casesOfCollapsePane.getStylesheets().clear();
    loadMyStyle();
    casesOfCollapsePane.getStyleClass().add("root-one-cases-ocp");
    return casesOfCollapsePane;
  }

  public static void loadMyStyle() {
    StyleController.getInstance().addNewStyleClass("/app/styles/casesOfCollapsePane.css");
  }

  /* constructor */
  private CasesOfCollapsePane(boolean useTopArrow) throws Throwable {
    init(useTopArrow);
  }

  /**
   * useTopArrow must be assigned before createVBoxOuter, because that method reads the field to
   * decide where the arrow row goes and which arrow image to load.
   */
  protected void init(boolean useTopArrow) throws Throwable {
    ThreadType.checkNoVisualThread();

    this.useTopArrow = useTopArrow;
    createSettingsForMe();
    vBoxOuter = createVBoxOuter();

    getChildren().add(vBoxOuter);
  }

  /**
   * Must be called before the items can do anything. Passing null for any action leaves that item
   * inert rather than failing.
   */
  public void updateItemsProcs(RunnableAsSafe expandToFullScreen, RunnableAsSafe collapseToBottomPane,
      RunnableAsSafe collapseToWidget, RunnableAsSafe collapseToTheTray) {
    this.expandToFullScreen = expandToFullScreen;
    this.collapseToBottomPane = collapseToBottomPane;
    this.collapseToWidget = collapseToWidget;
    this.collapseToTheTray = collapseToTheTray;
  }

  /**
   * Child order from top to bottom is a 6x6 spacer, the up-arrow row (top mode only), the rounded
   * white pane holding the items, and the down-arrow row (bottom mode only). The arrow therefore
   * always touches the white pane on the side facing the caller.
   */
  private VBox createVBoxOuter() throws Throwable {
    VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-inner-cont1-cases-ocp");
    Pane emptyPaneTop = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-cases-ocp");
    getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneTop, EMPTY_PANE_SIZE, EMPTY_PANE_SIZE);
    vBox.getChildren().add(emptyPaneTop);
    if (useTopArrow) {
      HBox hBoxWithArrowUp = createHBoxWithArrowUp();
      vBox.getChildren().add(hBoxWithArrowUp);
    }
    this.whiteAnchorPane = EmptyPaneWithRoundedCorners.createInstance(-1.0, -1.0, HINT_PANE_BACKGROUND_RADIUS);
    VBox vBoxWithItems = createVBoxWithItems();
    this.whiteAnchorPane.getChildren().add(vBoxWithItems);
    // Insets the item list by 20 on every side inside the rounded pane, which keeps the text clear
    // of the 20-radius corners.
    getJavaFxUtilsIV().setAnchors(this.whiteAnchorPane, vBoxWithItems, TEXT_TOP_ANCHOR, TEXT_RIGHT_ANCHOR,
        TEXT_BOTTOM_ANCHOR, TEXT_LEFT_ANCHOR);
    vBox.getChildren().add(this.whiteAnchorPane);
    if (!useTopArrow) {
      HBox hBoxWithArrowDown = createHBoxWithArrowDown();
      vBox.getChildren().add(hBoxWithArrowDown);
    }
    return vBox;
  }

  /**
   * Each of the four items reads the action field when it is clicked, not when it is created.
   * Actions assigned later through updateItemsProcs still take effect.
   */
  private VBox createVBoxWithItems() throws Throwable {
    VBox vBox = getJavaFxUtilsIV().overrideStyle(new VBox(), "vbox-with-items-cases-ocp");
    String toFullScreenText = Provider.getAppWrapper().getStrings().getString(StringKeyFm.to_full_screen);
    OneItemCaseOfCollapsePane toFullScreenItem = OneItemCaseOfCollapsePane
        .createInstance(OneItemCaseOfCollapsePaneType.FULL_SCREEN, toFullScreenText);
    toFullScreenItem.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> execRunable(expandToFullScreen));
    vBox.getChildren().add(toFullScreenItem);

    String collapseToBottomPaneText = Provider.getAppWrapper().getStrings().getString(StringKeyFm.to_collapsed_pane);
    OneItemCaseOfCollapsePane toCollapsedPaneItem = OneItemCaseOfCollapsePane
        .createInstance(OneItemCaseOfCollapsePaneType.COLLAPSE_TO_BOTTOM_PANE, collapseToBottomPaneText);
    toCollapsedPaneItem.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> execRunable(collapseToBottomPane));
    vBox.getChildren().add(toCollapsedPaneItem);

    String collapseToWidgetText = Provider.getAppWrapper().getStrings().getString(StringKeyFm.to_widget);
    OneItemCaseOfCollapsePane toWidgetItem = OneItemCaseOfCollapsePane
        .createInstance(OneItemCaseOfCollapsePaneType.COLLAPSE_TO_WIDGET, collapseToWidgetText);
    toWidgetItem.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> execRunable(collapseToWidget));
    vBox.getChildren().add(toWidgetItem);

    String collapseToTheTrayText = Provider.getAppWrapper().getStrings().getString(StringKeyFm.to_tray);
    OneItemCaseOfCollapsePane toTrayItem = OneItemCaseOfCollapsePane
        .createInstance(OneItemCaseOfCollapsePaneType.COLLAPSE_TO_THE_TRAY, collapseToTheTrayText);
    toTrayItem.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> execRunable(collapseToTheTray));
    vBox.getChildren().add(toTrayItem);

    return vBox;
  }

  /**
   * Null check because the item handlers are installed before updateItemsProcs supplies the
   * actions.
   */
  protected void execRunable(Runnable runnableAsSafe) {
    if (runnableAsSafe != null) {
      runnableAsSafe.run();
    }
  }

  /**
   * The left spacer grows to absorb all spare width, which pushes the arrow against the fixed
   * 20-pixel right spacer. That keeps the arrow's centre at a constant distance from the pane's
   * right edge, whatever the pane's width.
   */
  private HBox createHBoxWithArrowUp() throws Throwable {
    ThreadType.checkNoVisualThread();
    HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-cases-ocp");
    Pane emptyPaneLeftBeforeArrow = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-cases-ocp");
    hBox.getChildren().add(emptyPaneLeftBeforeArrow);
    HBox.setHgrow(emptyPaneLeftBeforeArrow, Priority.ALWAYS);

    this.arrowImage = createArrowImageView(true);
    hBox.getChildren().add(arrowImage);

    Pane emptyPaneLeftAfterArrow = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-cases-ocp");
    getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneLeftAfterArrow, EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH, 1.0);
    hBox.getChildren().add(emptyPaneLeftAfterArrow);
    return hBox;
  }

  /**
   * Same layout as the up-arrow row, so getCoordsOfArrow is valid for both arrow directions.
   */
  private HBox createHBoxWithArrowDown() throws Throwable {
    ThreadType.checkNoVisualThread();
    HBox hBox = getJavaFxUtilsIV().overrideStyle(new HBox(), "hbox-cont-cases-ocp");
    Pane emptyPaneLeftBeforeArrow = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-cases-ocp");
    hBox.getChildren().add(emptyPaneLeftBeforeArrow);
    HBox.setHgrow(emptyPaneLeftBeforeArrow, Priority.ALWAYS);

    this.arrowImage = createArrowImageView(false);
    hBox.getChildren().add(arrowImage);

    Pane emptyPaneLeftAfterArrow = getJavaFxUtilsIV().overrideStyle(new Pane(), "empty-pane-cases-ocp");
    getJavaFxUtilsIV().applySizeForMinPrefMax(emptyPaneLeftAfterArrow, EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH, 1.0);
    hBox.getChildren().add(emptyPaneLeftAfterArrow);
    return hBox;
  }

  private ImageView createArrowImageView(boolean useArrowUp) throws Throwable {
    ThreadType.checkNoVisualThread();
    ImageView imageView = new ImageView();
    // Mouse-transparent so clicks on the arrow go to whatever lies underneath instead of being
    // handled by the image.
    imageView.setMouseTransparent(true);
    imageView.setPreserveRatio(true);
    imageView.setSmooth(true);
    imageView.setPickOnBounds(true);

    Image bgImageSource;
    if (useArrowUp) {
      bgImageSource = ResourceHelper.getInstance().getImageFromResourceByPath(ARROW_UP_IMAGE);
    } else {
      bgImageSource = ResourceHelper.getInstance().getImageFromResourceByPath(ARROW_DOWN_IMAGE);
    }

    imageView.setImage(bgImageSource);
    // With preserveRatio on, the image is scaled to fit inside a 10 x 6 box rather than being
    // stretched to exactly that size.
    imageView.setFitWidth(ARROW_IMAGE_VIEW_WIDTH);
    imageView.setFitHeight(ARROW_IMAGE_VIEW_HEIGHT);
    return imageView;
  }

  /**
   * Gives the arrow centre's horizontal distance measured from the pane's right edge, not from the
   * left. Half the 10-pixel arrow plus the 20-pixel right spacer gives 0.5 * 10 + 20 = 25. Y is
   * always 0.
   */
  public PointFM getCoordsOfArrow() throws Throwable {

    double arrowXfromRightOfPane = 0.5 * ARROW_IMAGE_VIEW_WIDTH + EMPTY_PANE_LEFT_AFTER_ARROW_WIDTH;
    return new PointFM(arrowXfromRightOfPane, 0.0);
  }

  /**
   * The click handler on the pane itself consumes MOUSE_CLICKED while it bubbles up. Handlers on
   * the items run first, then the event stops here and never reaches the popup host or other
   * ancestors.
   */
  protected void createSettingsForMe() {
    getJavaFxUtilsIV().applyFastSpeed(this);

    addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent mouseEvent) {
        mouseEvent.consume();
      }
    });

  }

  /**
   * Static accessors for the shared singletons, so the static factory methods below can reach them
   * without an instance.
   */
  protected static VisualUpdaterProvider getVisualUpdaterProvider() {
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

  protected static MainStageRootPane getMainStageRootPane() {
    return getMain().getVisualApp().getPrimaryStage().getMainStageRootPane();
  }

  protected static Main getMain() {
    return Main.getMain();
  }

  protected static VlcVideoPlayer getVlcVideoPlayer() {
    return VlcVideoPlayer.getInstance();
  }

  protected static CmdsExchangeQueueProvider getCmdsExchangeQueueProvider() {
    return CmdsExchangeQueueProvider.getInstance();
  }

  protected static InterProcessCmdFtResultsFactory getInterProcessCmdFtResultsFactory() {
    return InterProcessCmdFtResultsFactory.getInstance();
  }

  /**
   * Converts the caller's bounds to screen coordinates and then into the popup container's local
   * space. The result lines up the arrow with the caller's horizontal centre, with Y at the
   * caller's bottom edge. Example: caller minX 300, width 40, height 40, minY 500, pane width 200
   * gives x = 300 + 20 - 200 + 25 = 145 and y = 540. The pane's right edge sits at 345, and the
   * arrow centre at 345 - 25 = 320, which is the caller's centre.
   */
  private static PointFM determineCoordinatesForCasesOfCollapsePane(IPaneToShowPopup iPaneToShowPopup,
      CasesOfCollapsePane casesOfCollapsePane, Node componentCaller, PointFM casesOfCollapsePaneRealSize)
      throws Throwable {
    ThreadType.checkNoVisualThread();

    Bounds circleButtonLayoutBounds = componentCaller.getLayoutBounds();
    // in screen coordinates
    Bounds screenBounds = componentCaller.localToScreen(circleButtonLayoutBounds);
    Bounds mainStageRootBounds = iPaneToShowPopup.screenToLocal(screenBounds);

    PointFM coordsOfArrowImage = casesOfCollapsePane.getCoordsOfArrow();

    // The caller's own width and height come from its layout bounds, not from the converted
    // bounds, so any scaling between the two coordinate spaces is ignored for these two terms.
    double x = mainStageRootBounds.getMinX() + circleButtonLayoutBounds.getWidth() / 2;
    // central point of my element
    x = x - casesOfCollapsePaneRealSize.getX() + coordsOfArrowImage.getX();

    PointFM coords = new PointFM(0.0, 0.0);
    coords.setX(x);
    coords.setY(mainStageRootBounds.getMinY() + circleButtonLayoutBounds.getHeight());
    return coords;
  }

  /**
   * The order is: disable the host and wait on the main thread, then do everything else in the
   * background. That work removes the host, sends one OPEN_MANAGE_EXPANDED_PANE command on a
   * cloned player state, waits one second and re-enables the host.
   */
  protected static RunnableAsSafe createExpandToFullScreen(IPaneToShowPopup iPaneToShowPopup,
      ParentForPopupPanes parentForPopupPanes) {
    return new RunnableAsSafe(getAppLogger(), new RunnableWithThrow() {
      @Override
      public void run() throws Throwable {
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
          parentForPopupPanes.setDisable(true);
        });
        AsyncRXTask.doInBackgroundAsSafe(() -> {
          iPaneToShowPopup.removeAnyChild(parentForPopupPanes); // without waiting - can be fast event
          PlayerProcessStateDescr playerProcessStateDescrCloned = getVlcVideoPlayer()
              .getPlayerProcessStateDescrCloned();
          InterProcessCmdFtResults openManageExpandedPane = getInterProcessCmdFtResultsFactory()
              .createCommandWOParams(InterProcessCommandType.OPEN_MANAGE_EXPANDED_PANE);
          // The command travels inside a copy of the player state, so the player's own state
          // object is not given the command list.
          playerProcessStateDescrCloned
              .setCommandsFtResults(Arrays.asList(new InterProcessCmdFtResults[] { openManageExpandedPane }));
          getCmdsExchangeQueueProvider().addEvent(playerProcessStateDescrCloned);
          // sleep a little to let time to open window - it can be heavy operation
          getThreadUtils().safeSleep(1000L);
          getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
            parentForPopupPanes.setDisable(false);
          });
        });
      }
    });
  }

  /**
   * Unlike the other three actions, this one sends no inter-process command and does not re-enable
   * the host afterwards. It only disables the host and removes it from the container.
   */
  protected static RunnableAsSafe createCollapseToBottomPane(IPaneToShowPopup iPaneToShowPopup,
      ParentForPopupPanes parentForPopupPanes) {
    return new RunnableAsSafe(getAppLogger(), () -> {
      getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
        parentForPopupPanes.setDisable(true);
      });
      AsyncRXTask.doInBackgroundAsSafe(() -> {
        iPaneToShowPopup.removeAnyChild(parentForPopupPanes);
      });
    });
  }

  protected static RunnableAsSafe createCollapseToWidget(IPaneToShowPopup iPaneToShowPopup,
      ParentForPopupPanes parentForPopupPanes) {
    return new RunnableAsSafe(getAppLogger(), () -> {
      // This action and the tray action first check the thread type with checkVisualThread, so
      // they must be invoked on the visual thread, the thread on which item clicks are delivered.
      ThreadType.checkVisualThread();
      getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
        parentForPopupPanes.setDisable(true);
      });
      AsyncRXTask.doInBackgroundAsSafe(() -> {
        iPaneToShowPopup.removeAnyChild(parentForPopupPanes);
        PlayerProcessStateDescr playerProcessStateDescrCloned = getVlcVideoPlayer()
            .getPlayerProcessStateDescrCloned();
        InterProcessCmdFtResults openLimitedFuncStage = getInterProcessCmdFtResultsFactory()
            .createCommandWOParams(InterProcessCommandType.OPEN_LIMITED_FUNC_STAGE);
        playerProcessStateDescrCloned
            .setCommandsFtResults(Arrays.asList(new InterProcessCmdFtResults[] { openLimitedFuncStage }));
        getCmdsExchangeQueueProvider().addEvent(playerProcessStateDescrCloned);
        // sleep a little to let time to open window - it can be heavy operation
        getThreadUtils().safeSleep(1000L);
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
          parentForPopupPanes.setDisable(false);
        });
      });
    });
  }

  /**
   * Same sequence as the widget action, but it sends COLLAPSE_TO_TRAY.
   */
  protected static RunnableAsSafe createCollapseToTheTray(IPaneToShowPopup iPaneToShowPopup,
      ParentForPopupPanes parentForPopupPanes) {
    return new RunnableAsSafe(getAppLogger(), () -> {
      ThreadType.checkVisualThread();
      getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
        parentForPopupPanes.setDisable(true);
      });
      AsyncRXTask.doInBackgroundAsSafe(() -> {
        iPaneToShowPopup.removeAnyChild(parentForPopupPanes);
        PlayerProcessStateDescr playerProcessStateDescrCloned = getVlcVideoPlayer()
            .getPlayerProcessStateDescrCloned();
        InterProcessCmdFtResults collapseToTray = getInterProcessCmdFtResultsFactory()
            .createCommandWOParams(InterProcessCommandType.COLLAPSE_TO_TRAY);
        playerProcessStateDescrCloned
            .setCommandsFtResults(Arrays.asList(new InterProcessCmdFtResults[] { collapseToTray }));
        getCmdsExchangeQueueProvider().addEvent(playerProcessStateDescrCloned);
        // sleep a little to let time to open window - it can be heavy operation
        getThreadUtils().safeSleep(1000L);
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
          parentForPopupPanes.setDisable(false);
        });
      });
    });
  }

  /**
   * Only queues the work. The pane is built later, when the visual-updater event runs the task.
   * The catch block only logs failures that happen while creating or queuing the event.
   */
  public static void showCasesOfCollapsePaneAsSafe(IPaneToShowPopup iPaneToShowPopup, Node componentCaller,
      boolean useTopArrow) {
    try {
      RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
        ThreadType.checkNoVisualThread();
        // Removes any earlier popup host first, so repeated calls replace the menu instead of
        // stacking several copies.
        iPaneToShowPopup.removeAnyChildByClass(ParentForPopupPanes.class);
        ParentForPopupPanes parentForPopupPanes = ParentForPopupPanes
            .createInstanceByIPaneToShowPopup(iPaneToShowPopup, false);
        CasesOfCollapsePane casesOfCollapsePane = createInstance(useTopArrow);

        RunnableAsSafe expandToFullScreen = null;
        RunnableAsSafe collapseToBottomPane = null;
        RunnableAsSafe collapseToWidget = null;
        expandToFullScreen = createExpandToFullScreen(iPaneToShowPopup, parentForPopupPanes);
        collapseToBottomPane = createCollapseToBottomPane(iPaneToShowPopup, parentForPopupPanes);
        collapseToWidget = createCollapseToWidget(iPaneToShowPopup, parentForPopupPanes);
        RunnableAsSafe collapseToTheTray = createCollapseToTheTray(iPaneToShowPopup, parentForPopupPanes);
        casesOfCollapsePane.updateItemsProcs(expandToFullScreen, collapseToBottomPane, collapseToWidget,
            collapseToTheTray);
        // position to componentCaller
        PointFM casesOfCollapsePaneRealSize = getJavaFxUtilsIV().getRealSizesWORealRepaint(casesOfCollapsePane);
        PointFM coords = determineCoordinatesForCasesOfCollapsePane(iPaneToShowPopup, casesOfCollapsePane,
            componentCaller, casesOfCollapsePaneRealSize);
        // see css classes - shadow size
        casesOfCollapsePane.setLayoutX(coords.getX() + CASES_OF_COLLAPSE_PANE_LAYOUT_X_SHADOW_DIFF);
        if (useTopArrow) {
          casesOfCollapsePane.setLayoutY(coords.getY());
        } else {
          // In bottom-arrow mode the pane is moved above the caller. coords.y is the caller's
          // bottom edge, so subtracting the caller's height reaches its top, and then the pane
          // height and a 5-pixel gap are subtracted. Example: caller minY 500, height 40, pane
          // height 150 gives 540 - 150 - 40 - 5 = 345, so the pane ends at 495, 5 pixels above the
          // caller.
          casesOfCollapsePane.setLayoutY(coords.getY() - casesOfCollapsePaneRealSize.getY()
              - componentCaller.getLayoutBounds().getHeight() - SMALL_HEIGHT_DIFF_FOR_BEAUTY);
        }

        parentForPopupPanes.addAnyChild(casesOfCollapsePane, false);
        Bounds mainStageRootPaneBounds = iPaneToShowPopup.getLayoutBounds();
        // The host is sized to cover the whole popup container, while the pane itself sits at its
        // computed position inside it.
        parentForPopupPanes.setPrefSize(mainStageRootPaneBounds.getWidth(),
            mainStageRootPaneBounds.getHeight());
        iPaneToShowPopup.showDialogPanel(parentForPopupPanes);
      });
      VisualUpdaterEvent event = new VisualUpdaterEvent(VisualUpdaterEventType.casesOfCollapsedPane_showCasesOfCollapsePane,
          runnableAsSafe);
      getVisualUpdaterProvider().addEvent(event);

    } catch (Throwable ex) {
      getAppLogger().logError(TAG, "", ex);
    }
  }
}
