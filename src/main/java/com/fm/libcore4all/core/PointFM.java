/*
 * Mutable pair of doubles with a copy method; there is no equals, so two points with equal values
 * are still different objects.
 */
package com.fm.libcore4all.core;

/**
 * x/y pair, used both as width/height and as screen coordinates.
 */
public class PointFM {
    private double x;
    private double y;

    public PointFM(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    /**
     * Returns an independent copy, so changing it leaves this point unchanged.
     */
    public PointFM cloneMe() {
        return new PointFM(x, y);
    }
}
