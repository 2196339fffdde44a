/*
 * Transports a screen point as plain x and y fields, converting from PointFM when built and back
 * to PointFM when read.
 */
package com.fm.core;

import com.fm.libcore4all.core.PointFM;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parameter of SET_COORDS_XY: the new screen position of the main stage. Kept as two numbers so
 * the JSON needs nothing from PointFM.
 */
@JsonByFields
public class SetCoordsXYCmdParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private double x;
    private double y;

    public SetCoordsXYCmdParam() {
    }

    /**
     * Copies the coordinates at construction; a null point throws NullPointerException here.
     */
    public SetCoordsXYCmdParam(PointFM pointFM) {
        this.x = pointFM.getX();
        this.y = pointFM.getY();
    }

    public PointFM getPointFM() {
        // Builds a fresh PointFM on every call, so callers cannot change the stored coordinates
        // through the returned point.
        return new PointFM(x, y);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SetCoordsXYCmdParam that = (SetCoordsXYCmdParam) o;
        // Double.compare makes NaN equal to NaN and tells 0.0 apart from -0.0.
        return Double.compare(x, that.x) == 0 && Double.compare(y, that.y) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y);
    }
}
