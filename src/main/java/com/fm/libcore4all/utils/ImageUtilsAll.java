/*
 * Scales an image size so that it covers a container, keeping the aspect ratio, through a lazily
 * created single instance.
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.PointFM;

public class ImageUtilsAll {

    private static volatile ImageUtilsAll imageUtilsAll = null;

    public static ImageUtilsAll getInstance() {
        if (imageUtilsAll == null) {
            imageUtilsAll = new ImageUtilsAll();
        }
        return imageUtilsAll;
    }

    private ImageUtilsAll() {
    }

    /**
     * The image size scaled uniformly (aspect ratio kept) so that it covers the container:
     * width >= containerWidth and height >= containerHeight. An image without a size gives the
     * container size.
     */
    public PointFM getSizeBiggerThanContainerSize(double containerWidth, double containerHeight, PointFM imageSize) {
        // The negated test also catches NaN, so a size that is zero, negative or NaN on either
        // axis gives the container size unchanged.
        if (imageSize == null || !(imageSize.getX() > 0) || !(imageSize.getY() > 0)) {
            return new PointFM(containerWidth, containerHeight);
        }
        // The larger of the two ratios makes both sides cover the container; for a 100x50
        // container and a 20x20 image the scale is max(5, 2.5) = 5, which gives 100x100.
        double scale = Math.max(containerWidth / imageSize.getX(), containerHeight / imageSize.getY());
        return new PointFM(imageSize.getX() * scale, imageSize.getY() * scale);
    }
}
