/*
 * Shows one background picture inside a mouse-transparent ScrollPane and rescales it as the pane's
 * bounds change. init stores the logger and both image paths before createBackImageView runs,
 * because loading reads them. The picture comes from the skin folder when that file exists, and
 * otherwise from a bundled resource. A bounds listener queues an event that calls repaintMe.
 * repaintMe derives a target size from the window size and the stored source size, and pushes new
 * fit dimensions through publishInMainThreadAsSafeWithWaiting only when the whole-pixel size
 * differs.
 */
package com.fm.spproc.desktop.components;

import com.fm.core.PlayerProcessOptions;
import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.libcore4all.core.PointFM;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ImageUtilsAll;
import com.fm.libcore4all.utils.OSValidator;
import com.fm.libcore4all.utils.StringUtils;
import com.fm.spproc.core.ImageFtSource;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.enums.ImageSourceEnum;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.core.utils.ResourceHelper;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;

import java.io.File;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Window;

public class ResizableBackImage extends ScrollPane {
  private static final String TAG = ResizableBackImage.class.getName();
  private IAppLogger appLogger;

  private volatile ImageView bgImageView = null;
  /**
   * Serves as the input size for repaintMe's scaling. It stays 0×0 until createBackImageView
   * records the loaded image's width and height.
   */
  private volatile PointFM bgImageSourceSize = new PointFM(0.0, 0.0);
  private ImageSourceEnum imageSourceEnum;
  private String pathToDefaultImageFromResources;
  private String relativePathFromSkin;

  public static ResizableBackImage createInstance(IAppLogger appLogger,
      String pathToDefaultImageFromResources, String relativePathFromSkin) throws Throwable {
    ThreadType.checkNoVisualThread();
    ResizableBackImage resizableBackImage = new ResizableBackImage(appLogger,
        pathToDefaultImageFromResources, relativePathFromSkin);
    resizableBackImage.getStylesheets().clear();
    StyleController.getInstance().addNewStyleClass("/app/styles/resizeableBackImage.css");
    resizableBackImage.getStyleClass().add("scroll-pane-cont-resizeable-back-image");
    resizableBackImage.setMouseTransparent(true);
    return resizableBackImage;
  }

  private ResizableBackImage(IAppLogger appLogger, String pathToDefaultImageFromResources,
      String relativePathFromSkin) throws Throwable {
    init(appLogger, pathToDefaultImageFromResources, relativePathFromSkin);
  }

  protected void init(IAppLogger appLogger, String pathToDefaultImageFromResources,
      String relativePathFromSkin) throws Throwable {
    ThreadType.checkNoVisualThread();
    this.appLogger = appLogger;
    this.pathToDefaultImageFromResources = pathToDefaultImageFromResources;
    this.relativePathFromSkin = relativePathFromSkin;
    createSettingsForMe();
    bgImageView = createBackImageView();
    this.setContent(bgImageView);
  }

  protected void createSettingsForMe() {
    getJavaFxUtilsIV().applyFastSpeed(this);
    this.setMouseTransparent(true);
    // Fires on every move or resize of this pane within its parent. It only queues a repaint, and
    // the size work happens when VisualUpdaterProvider runs the event.
    this.boundsInParentProperty().addListener(new ChangeListener<Bounds>() {
      @Override
      public void changed(ObservableValue<? extends Bounds> observableValue, Bounds bounds,
          Bounds t1) {
        addEventToRepaint(VisualUpdaterEventType.resizableBackImage_changeBounds);
      }
    });
  }

  /**
   * Truncates each double to int before comparing, so differences under a whole pixel count as
   * equal. For example, 800.7 against 800.2 both become 800, and no repaint is published.
   */
  private boolean isEqualsSizes(double windowWidth, double windowHeight, double fitWidth,
      double fitHeight) {
    boolean equals = false;
    if ((int) fitWidth == (int) windowWidth) {
      if ((int) fitHeight == (int) windowHeight) {
        equals = true;
      }
    }
    return equals;
  }

  /**
   * On Mac or Unix outside Android, the pane's own size is used. On other systems, the size of the
   * Window holding this pane is used, or 0×0 when the pane is not yet in a window.
   */
  private PointFM getWindowSize() {
    double windowWidth = 0.0;
    double windowHeight = 0.0;

    if (OSValidator.getInstance().isMacOrUnixAndNotAndroid()) {
      windowWidth = this.getWidth();
      windowHeight = this.getHeight();
    } else {
      Window window = getJavaFxUtilsIV().getWindowByComponent(this);
      if (window != null) {
        windowWidth = window.getWidth();
        windowHeight = window.getHeight();
      }
    }
    return new PointFM(windowWidth, windowHeight);
  }

  protected ImageView createBackImageView() throws Throwable {
    ThreadType.checkNoVisualThread();
    ImageView imageView = new ImageView();
    imageView.setMouseTransparent(true);
    // With the ratio kept, the fit width and height set later bound the image instead of
    // stretching it.
    imageView.setPreserveRatio(true);
    imageView.setSmooth(true);
    imageView.setPickOnBounds(true);
    ImageFtSource imageFtSource = createImageFromSkinOrDefaultAsSafe(getAppLogger(),
        pathToDefaultImageFromResources, relativePathFromSkin);
    Image bgImageSource = imageFtSource.getImage();
    imageSourceEnum = imageFtSource.getImageSource();
    bgImageSourceSize = new PointFM(bgImageSource.getWidth(), bgImageSource.getHeight());
    imageView.setImage(bgImageSource);
    return imageView;
  }

  /**
   * Tries the skin folder first and the bundled resource second. Each attempt has its own try, so
   * a failure loading the skin file is logged and the resource is still tried. The result starts
   * as NOTHING and stays that way, with no image, when both paths are empty or both attempts fail.
   */
  public static ImageFtSource createImageFromSkinOrDefaultAsSafe(IAppLogger appLogger,
      String pathToDefaultImageFromResources, String relativePathFromSkin) {
    ImageFtSource imageFtSource = new ImageFtSource();
    imageFtSource.setImageSource(ImageSourceEnum.NOTHING);
    try {
      if (!StringUtils.isEmpty(relativePathFromSkin)) {
        // The relative path is resolved against the skin folder from the player process options.
        // The file must exist before it is turned into a URL for Image.
        File fullPathToImageFromSkin = new File(getPlayerProcessOptions().getFullPathToSkinFolder(),
            relativePathFromSkin);
        if (fullPathToImageFromSkin.exists()) {
          imageFtSource.setImage(new Image(fullPathToImageFromSkin.toURI().toURL().toExternalForm()));
          imageFtSource.setImageSource(ImageSourceEnum.SKIN_FOLDER);
        }
      }
    } catch (Throwable ex) {
      appLogger.logError(TAG, "", ex);
    }

    try {
      if (imageFtSource.getImageSource() == ImageSourceEnum.NOTHING) {
        if (!StringUtils.isEmpty(pathToDefaultImageFromResources)) {
          imageFtSource.setImage(ResourceHelper.getInstance()
              .getImageFromResourceByPath(pathToDefaultImageFromResources));
          imageFtSource.setImageSource(ImageSourceEnum.RESOURCES);
        }
      }
    } catch (Throwable ex) {
      appLogger.logError(TAG, "", ex);
    }
    return imageFtSource;
  }

  protected static PlayerProcessOptions getPlayerProcessOptions() {
    return Provider.getAppWrapper().getPlayerProcessOptions();
  }

  /**
   * Does nothing until bgImageView exists. The bounds listener is registered before the view is
   * built, so bound changes during init are dropped here. Otherwise repaintMe is wrapped in
   * RunnableAsSafe with the logger and queued under the given event type.
   */
  protected void addEventToRepaint(VisualUpdaterEventType eventType) {
    if (bgImageView != null) {
      RunnableAsSafe runnableAsSafe = new RunnableAsSafe(getAppLogger(), () -> {
            repaintMe();
          }
      );
      VisualUpdaterEvent event = new VisualUpdaterEvent(eventType,
          runnableAsSafe);
      getVisualUpdaterProvider().addEvent(event);
    }
  }

  public void repaintMe() throws Throwable {
    ThreadType.checkNoVisualThread();
    if (bgImageView != null) {
      PointFM windowSize = getWindowSize();
      // The target size is computed by getSizeBiggerThanContainerSize from the window width and
      // height and the current source size.
      PointFM newBgImageSize = ImageUtilsAll.getInstance().
        getSizeBiggerThanContainerSize(windowSize.getX(), windowSize.getY(),
            bgImageSourceSize);
      boolean equals = isEqualsSizes(newBgImageSize.getX(), newBgImageSize.getY(),
          bgImageView.getFitWidth(), bgImageView.getFitHeight());

      if (!equals) {
        // The fit values are applied through publishInMainThreadAsSafeWithWaiting rather than set
        // directly from this thread.
        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
          bgImageView.setFitWidth(newBgImageSize.getX());
          bgImageView.setFitHeight(newBgImageSize.getY());
        });
        bgImageSourceSize = newBgImageSize;
      }
    }
  }

  public ImageSourceEnum getImageSourceEnum() {
    return imageSourceEnum;
  }

  protected JavaFxUtilsIV getJavaFxUtilsIV() {
    return JavaFxUtilsIV.getInstance();
  }

  protected IAppLogger getAppLogger() {
    return appLogger;
  }

  protected VisualUpdaterProvider getVisualUpdaterProvider() {
    return Provider.getAppWrapper().getVisualUpdaterProvider();
  }

}
