/*
 * Stand-in for ArcGIS Runtime for Android (a renderer, served by no reachable registry): a point (x = longitude, y = latitude in WGS-84).
 */
package com.esri.arcgisruntime.geometry;

public class Point extends Geometry {
    private final double x;
    private final double y;

    public Point(double x, double y, SpatialReference spatialReference) {
        super(spatialReference);
        this.x = x;
        this.y = y;
    }

    public double getX() { return x; }
    public double getY() { return y; }
}
