/*
 * A lazily created singleton that looks up a playlist's cover image in the cache folder's images
 * subfolder.
 */
package com.fm.utils;

import com.fm.libcore4all.core.Model;

import java.io.File;

/**
 * Paths of files in the file cache folder. Playlist covers are kept as
 * <cacheFolder>/images/<playlistId>.<png|jpg|jpeg>.
 */
public class CacheUtils {
    private static final String IMAGES_FOLDER = "images";
    private static final String[] IMAGE_EXTENSIONS = {".png", ".jpg", ".jpeg"};

    private static final Model<CacheUtils> cacheUtilsModel = new Model<>(null);

    public static CacheUtils getInstance() {
        CacheUtils result = null;
        synchronized (cacheUtilsModel) {
            result = cacheUtilsModel.getObject();
            if (result == null) {
                result = new CacheUtils();
                cacheUtilsModel.setObject(result);
            }
        }
        return result;
    }

    private CacheUtils() {
    }

    /**
     * The file URL (file:/...) of the playlist's cached cover, which JavaFX Image and CSS accept,
     * or "" when there is none.
     */
    public String getCachedImagesAbsoluteFilePathForCSS(File cacheFolder, String playlistId) {
        String result = "";
        try {
            // A null folder, or a null or empty id, yields "" without touching the file system.
            if (cacheFolder != null && playlistId != null && !playlistId.isEmpty()) {
                File imagesFolder = new File(cacheFolder, IMAGES_FOLDER);
                // Extensions are tried in array order and the first existing regular file wins, so
                // when both 7.png and 7.jpg exist, 7.png is returned.
                for (String extension : IMAGE_EXTENSIONS) {
                    File image = new File(imagesFolder, playlistId + extension);
                    if (image.isFile()) {
                        // toURI percent-encodes characters such as spaces, so "/a b/7.png" becomes
                        // "file:/a%20b/7.png".
                        result = image.getAbsoluteFile().toURI().toString();
                        break;
                    }
                }
            }
        } catch (Throwable ex) {
            // Any failure, such as a SecurityException from isFile, collapses to "".
            result = "";
        }
        return result;
    }
}
