/*
 * Stand-in for ArcGIS Runtime for Android (a renderer, served by no reachable registry): a point.
 */
package com.esri.arcgisruntime.geometry;

public class Point extends Geometry {
    /**
     * The coordinates and the spatial reference are dropped in this stub, while ArcGIS's Point
     * keeps them for getX and getY.
     */
    public Point(double x, double y, SpatialReference spatialReference) {
    }
}
