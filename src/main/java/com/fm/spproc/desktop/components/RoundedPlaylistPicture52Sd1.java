/*
 * A 52 by 52 rectangle with rounded corners that shows a playlist picture as an ImagePattern fill.
 * Construction loads a bundled default image and uses it as the fill. Each of the three update
 * methods builds a replacement pattern off the visual thread, from a cached file, a resource path
 * or raw bytes. When its input is empty or null it falls back to that default, then sets the fill
 * through publishInMainThreadAsSafeWithWaiting.
 */
package com.fm.spproc.desktop.components;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.libcore4all.utils.ConvertUtils;
import com.fm.libcore4all.utils.StringUtils;
import com.fm.libcore4all.utils.ThreadUtils;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;
import com.fm.spproc.start.Main;
import com.fm.utils.CacheUtils;

import java.io.ByteArrayInputStream;
import java.io.File;

import javafx.scene.image.Image;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Rectangle;

public class RoundedPlaylistPicture52Sd1 extends Rectangle {

    private static final String TAG = RoundedPlaylistPicture52Sd1.class.getName();

    private static final String PLAYLIST_PICTURE_DEFAULT_PATH = "/app/assets/images/default_playlist_image.png";

    private static final double PICTURE_PANE_HEIGHT = 52.0;
    private static final double PICTURE_PANE_WIDTH = PICTURE_PANE_HEIGHT;
    /**
     * Arc width and height are corner-arc diameters, so 26 on a 52 side gives each corner a
     * 13-pixel radius.
     */
    private static final double PICTURE_ARC_WIDTH = 26.0;
    private static final double PICTURE_ARC_HEIGHT = PICTURE_ARC_WIDTH;



    /**
     * Built once in createSettingsForMe and reused as the fallback fill by every update method.
     */
    private ImagePattern playlistPictureDefault;




    public static RoundedPlaylistPicture52Sd1 createInstance() throws Throwable {

        return new RoundedPlaylistPicture52Sd1();
    }


    private RoundedPlaylistPicture52Sd1() throws  Throwable{

        super(0, 0, PICTURE_PANE_WIDTH, PICTURE_PANE_HEIGHT);
        init();
    }


    private void init() throws Throwable {

        ThreadType.checkNoVisualThread();


        createSettingsForMe();


    }



    protected void createSettingsForMe() {


        getJavaFxUtilsIV().applyFastSpeed(this);


        setArcWidth(PICTURE_ARC_WIDTH);
        setArcHeight(PICTURE_ARC_HEIGHT);


        // The image is scaled to exactly 52x52 with preserveRatio and smooth both false, so a
        // non-square source is stretched rather than cropped; the update methods load with the
        // same settings.
        playlistPictureDefault = new ImagePattern(new Image(PLAYLIST_PICTURE_DEFAULT_PATH, PICTURE_PANE_WIDTH, PICTURE_PANE_HEIGHT, false, false));
        setFill(playlistPictureDefault);
    }




    public void updatePlaylistImageByPlaylistId(String playlistId) throws Throwable{

        ThreadType.checkNoVisualThread();

        // The cache folder comes from Main's process options; an empty returned path means nothing
        // to load for this playlist id, and the default stays.
        String path = CacheUtils.getInstance().getCachedImagesAbsoluteFilePathForCSS(new File(Main.getMain().getPlayerProcessOptions().getFileCacheFolder()), playlistId);
        // The Model holder starts at the default and is overwritten only when a new pattern is
        // built; the lambda below can capture it because the holder reference itself never
        // changes.
        Model<ImagePattern> imagePatternModel = new Model<>(playlistPictureDefault);
        if (!StringUtils.isEmpty(path)) {

            imagePatternModel.setObject(new ImagePattern(new Image(path, PICTURE_PANE_WIDTH, PICTURE_PANE_HEIGHT, false, false)));
        }

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()->{setFill(imagePatternModel.getObject());});
    }


    public void updatePlaylistImageByPathInResource(String pathToImageInResource) throws Throwable{

        ThreadType.checkNoVisualThread();

        Model<ImagePattern> imagePatternModel = new Model<>(playlistPictureDefault);
        // Same fallback rule as above: an empty resource path keeps the default pattern.
        if (!StringUtils.isEmpty(pathToImageInResource)) {

            imagePatternModel.setObject(new ImagePattern(new Image(pathToImageInResource, PICTURE_PANE_WIDTH, PICTURE_PANE_HEIGHT, false, false)));
        }

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()->{setFill(imagePatternModel.getObject());});
    }


    public void updatePlaylistImageByBytes(byte[] imageAsBytes) throws Throwable{

        ThreadType.checkNoVisualThread();

        Model<ImagePattern> imagePatternModel = new Model<>(playlistPictureDefault);
        if (imageAsBytes != null) {

            // Only null falls back to the default; a non-null array, even an empty one, is passed
            // to Image as a stream.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream( imageAsBytes );
            imagePatternModel.setObject(new ImagePattern(new Image(byteArrayInputStream, PICTURE_PANE_WIDTH, PICTURE_PANE_HEIGHT, false, false)));
        }

        getJavaFxUtilsIV().publishInMainThreadAsSafeWithWaiting(()->{setFill(imagePatternModel.getObject());});
    }


    public static double getPicturePaneHeight() {
        return PICTURE_PANE_HEIGHT;
    }


    public static double getPicturePaneWidth() {
        return PICTURE_PANE_WIDTH;
    }


    protected static JavaFxUtilsIV getJavaFxUtilsIV(){

        return JavaFxUtilsIV.getInstance();
    }


    protected static ThreadUtils getThreadUtils(){

        return ThreadUtils.getInstance();
    }


    protected static IAppLogger getAppLogger(){

        return Provider.getAppLogger();
    }


    protected static ConvertUtils getConvertUtils(){

        return ConvertUtils.getInstance();
    }

}
