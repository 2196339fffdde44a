/*
 * Marks where an image comes from: nowhere, bundled resources or the skin folder, with ids 0 to 2.
 */
package com.fm.spproc.core.enums;

public enum ImageSourceEnum {

    NOTHING(0),
    RESOURCES(1),
    SKIN_FOLDER(2);

    private int id = -1;

    private ImageSourceEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
