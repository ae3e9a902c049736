/*
 * Stand-in for ArcGIS Runtime for Android (a renderer, served by no reachable registry): a line through points.
 */
package com.esri.arcgisruntime.geometry;

import java.util.Collections;
import java.util.List;

public class Polyline extends Geometry {
    private final List<Point> points;

    Polyline(List<Point> points, SpatialReference spatialReference) {
        super(spatialReference);
        this.points = Collections.unmodifiableList(points);
    }

    public List<Point> getPoints() {
        return points;
    }
}
