/*
 * Stand-in for ArcGIS Runtime for Android (a renderer, served by no reachable registry): builds a polyline.
 */
package com.esri.arcgisruntime.geometry;

public class PolylineBuilder {
    public PolylineBuilder(SpatialReference spatialReference) {
    }

    /**
     * Ignores the point here; ArcGIS adds it to the polyline being built.
     */
    public void addPoint(Point point) {
    }

    public Polyline toGeometry() {
        return new Polyline();
    }
}
