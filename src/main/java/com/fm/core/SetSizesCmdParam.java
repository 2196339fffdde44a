/*
 * Holds a width and height pair for a resize command, set once by the constructor or by JSON field
 * mapping.
 */
package com.fm.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parameter of SET_SIZES: the new stage width and height.
 */
@JsonByFields
public class SetSizesCmdParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private double width;
    private double height;

    public SetSizesCmdParam() {
    }

    /**
     * The values are stored as given; nothing here rejects zero, negative or NaN sizes.
     */
    public SetSizesCmdParam(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SetSizesCmdParam that = (SetSizesCmdParam) o;
        // Double.compare makes NaN equal to NaN and tells 0.0 apart from -0.0.
        return Double.compare(width, that.width) == 0
                && Double.compare(height, that.height) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(width, height);
    }
}
