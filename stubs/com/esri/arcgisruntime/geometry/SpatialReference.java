/*
 * Stand-in for ArcGIS Runtime for Android (a renderer, served by no reachable registry): a spatial reference.
 */
package com.esri.arcgisruntime.geometry;

public class SpatialReference {
    private SpatialReference() {
    }

    /**
     * The wkid is ignored here; ArcGIS returns a reference whose getWkid gives it back.
     */
    public static SpatialReference create(int wkid) {
        return new SpatialReference();
    }
}
