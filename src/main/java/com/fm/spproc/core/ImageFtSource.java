/*
 * Pairs a JavaFX image with an ImageSourceEnum value saying where it came from; a new instance
 * holds no image and the source NOTHING.
 */
package com.fm.spproc.core;

import com.fm.spproc.core.enums.ImageSourceEnum;

import javafx.scene.image.Image;

public class ImageFtSource {

    private Image image = null;
    private ImageSourceEnum imageSource = ImageSourceEnum.NOTHING;

    public Image getImage() {
	return image;
    }

    public void setImage(Image image) {
	this.image = image;
    }

    public ImageSourceEnum getImageSource() {
	return imageSource;
    }

    public void setImageSource(ImageSourceEnum imageSource) {
	this.imageSource = imageSource;
    }

}
