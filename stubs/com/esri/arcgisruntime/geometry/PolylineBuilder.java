/*
 * Stand-in for ArcGIS Runtime for Android (a renderer, served by no reachable registry): builds a polyline.
 */
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;

public class PolylineBuilder {
    private final SpatialReference spatialReference;
    private final List<Point> points = new ArrayList<>();

    public PolylineBuilder(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    public void addPoint(Point point) {
        points.add(point);
    }

    public Polyline toGeometry() {
        return new Polyline(new ArrayList<>(points), spatialReference);
    }
}
