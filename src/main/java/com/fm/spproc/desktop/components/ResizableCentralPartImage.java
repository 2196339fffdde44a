/*
 * Shows one image stretched to fill a mouse-transparent ScrollPane, with all four corners rounded
 * by the same radius. init stores the paths and the radius before createBackImageView, which reads
 * them. createBackImageView builds a view with ratio preservation off and a 1×1 rounded image. A
 * bounds listener queues a repaint through VisualUpdaterProvider. Each repaintMe reloads the
 * image, rebuilds it with roundImage at the pane's actual width and height, and applies those as
 * fit sizes through publishInMainThreadAsSafeWithWaiting.
 */
package com.fm.spproc.desktop.components;

import com.fm.core.VisualUpdaterEvent;
import com.fm.core.enums.VisualUpdaterEventType;
import com.fm.libcore4all.core.RunnableAsSafe;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.StringUtils;
import com.fm.spproc.core.ImageFtSource;
import com.fm.spproc.core.StyleController;
import com.fm.spproc.core.enums.ImageSourceEnum;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.core.utils.ResourceHelper;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.desktop.provider.VisualUpdaterProvider;
import com.fm.spproc.start.Main;

import java.io.File;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ResizableCentralPartImage extends ScrollPane {
  private static final String TAG = ResizableCentralPartImage.class.getName();
  /**
   * Initial 1×1 fit size, used until the first repaint supplies the pane's real size.
   */
  private static final double DEFAULT_FIT_WIDTH_HEIGHT = 1.0;
  private IAppLogger appLogger;

  private String pathToDefaultImageFromResources;
  private String relativePathFromSkin;
  /**
   * Radius in pixels passed to roundImage for every corner. It is 0.0 until init copies the
   * caller's value.
   */
  private double roundCornersPx = 0.0;
  private volatile ImageView bgImageView = null;
  private ImageSourceEnum imageSourceEnum;

  public static ResizableCentralPartImage createInstance(IAppLogger appLogger,
      String pathToDefaultImageFromResources, String relativePathFromSkin,
      double roundCornersPx) throws Throwable {
    ThreadType.checkNoVisualThread();
    ResizableCentralPartImage resizableCentralPartImage = new ResizableCentralPartImage(appLogger,
        pathToDefaultImageFromResources, relativePathFromSkin,
        roundCornersPx);
    resizableCentralPartImage.getStylesheets().clear();
    StyleController.getInstance().addNewStyleClass("/app/styles/resizeableCentralPartImage.css");
    resizableCentralPartImage.getStyleClass().add("scroll-pane-cont-resizeable-central-part-image");
    resizableCentralPartImage.setMouseTransparent(true);
    return resizableCentralPartImage;
  }

  private ResizableCentralPartImage(IAppLogger appLogger, String pathToDefaultImageFromResources,
      String relativePathFromSkin,
      double roundCornersPx) throws Throwable {
    init(appLogger, pathToDefaultImageFromResources, relativePathFromSkin, roundCornersPx);
  }

  protected void init(IAppLogger appLogger, String pathToDefaultImageFromResources,
      String relativePathFromSkin,
      double roundCornersPx) throws Throwable {
    ThreadType.checkNoVisualThread();
    this.appLogger = appLogger;
    this.pathToDefaultImageFromResources = pathToDefaultImageFromResources;
    this.relativePathFromSkin = relativePathFromSkin;
    this.roundCornersPx = roundCornersPx;
    createSettingsForMe();
    bgImageView = createBackImageView();
    this.setContent(bgImageView);
  }

  protected void createSettingsForMe() {
    getJavaFxUtilsIV().applyFastSpeed(this);
    this.setMouseTransparent(true);
    // A bounds change only queues an event. repaintMe does the work later, when
    // VisualUpdaterProvider runs it.
    this.boundsInParentProperty().addListener(new ChangeListener<Bounds>() {
      @Override
      public void changed(ObservableValue<? extends Bounds> observableValue, Bounds bounds,
          Bounds t1) {
        addEventToRepaint(VisualUpdaterEventType.resizableBackImage_changeBounds);
      }
    });
  }

  protected ImageView createBackImageView() throws Throwable {
    ThreadType.checkNoVisualThread();
    ImageView imageView = new ImageView();
    imageView.setMouseTransparent(true);
    // The ratio is not kept, so the image is stretched to exactly the fit width and height,
    // whatever the pane's aspect.
    imageView.setPreserveRatio(false);
    imageView.setSmooth(true);
    imageView.setPickOnBounds(true);
    ImageFtSource imageFtSource = createImageFromSkinOrDefaultAsSafe(getAppLogger(),
        pathToDefaultImageFromResources, relativePathFromSkin);
    Image bgImageSource = imageFtSource.getImage();

    // The view returned by roundImage replaces the local one, so that returned view is the one
    // stored and set as content.
    imageView = getJavaFxUtilsIV().roundImage(imageView, bgImageSource, DEFAULT_FIT_WIDTH_HEIGHT,
        DEFAULT_FIT_WIDTH_HEIGHT, roundCornersPx, roundCornersPx, roundCornersPx, roundCornersPx);
    imageView.setFitWidth(DEFAULT_FIT_WIDTH_HEIGHT);
    imageView.setFitHeight(DEFAULT_FIT_WIDTH_HEIGHT);

    imageSourceEnum = imageFtSource.getImageSource();
    return imageView;
  }

  /**
   * Loads the bundled resource first, then lets an existing skin file override it, so the skin
   * wins when both are present. Both steps share one try. An error while loading the resource
   * skips the skin step, while an error in the skin step leaves the resource result in place;
   * either error is logged. With both paths empty, neither an image nor a source is set.
   */
  public static ImageFtSource createImageFromSkinOrDefaultAsSafe(IAppLogger appLogger,
      String pathToDefaultImageFromResources, String relativePathFromSkin) {
    ImageFtSource imageFtSource = new ImageFtSource();

    try {
      Image bgImageSource = null;
      if (!StringUtils.isEmpty(pathToDefaultImageFromResources)) {
        bgImageSource = ResourceHelper.getInstance()
            .getImageFromResourceByPath(pathToDefaultImageFromResources);
        imageFtSource.setImage(bgImageSource);
        imageFtSource.setImageSource(ImageSourceEnum.RESOURCES);
      }
      if (!StringUtils.isEmpty(relativePathFromSkin)) {
        File fullPathToImageFromSkin = new File(Main.getMain().getPlayerProcessOptions().getFullPathToSkinFolder(),
            relativePathFromSkin);
        if (fullPathToImageFromSkin.exists()) {
          bgImageSource = new Image(fullPathToImageFromSkin.toURI().toURL().toExternalForm());
          imageFtSource.setImage(bgImageSource);
          imageFtSource.setImageSource(ImageSourceEnum.SKIN_FOLDER);
        }
      }
    } catch (Throwable ex) {
      appLogger.logError(TAG, "", ex);
    }
    return imageFtSource;
  }

  /**
   * Ignored until bgImageView is built. The listener is registered in createSettingsForMe before
   * that point, so bound changes during init queue nothing. Otherwise repaintMe is wrapped in
   * RunnableAsSafe and queued.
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

      // Width and height come from getActualWidth and getActualHeight of this pane.
      double width = getJavaFxUtilsIV().getActualWidth(this);
      double height = getJavaFxUtilsIV().getActualHeight(this);
      // The image is looked up again in the skin folder or resources on every repaint, and
      // imageSourceEnum tracks the latest result.
      ImageFtSource imageFtSource = createImageFromSkinOrDefaultAsSafe(getAppLogger(),
          pathToDefaultImageFromResources, relativePathFromSkin);
      Image bgImageSource = imageFtSource.getImage();
      imageSourceEnum = imageFtSource.getImageSource();
      // заменяем ImageView
      bgImageView = getJavaFxUtilsIV().roundImage(bgImageView, bgImageSource, width,
          height, roundCornersPx, roundCornersPx, roundCornersPx, roundCornersPx);

      // Unlike ResizableBackImage, no size comparison guards this step, so every repaint sets the
      // fit size.
      getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(() -> {
        bgImageView.setFitWidth(width);
        bgImageView.setFitHeight(height);
      });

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
