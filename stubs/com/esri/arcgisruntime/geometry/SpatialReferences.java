/*
 * Stand-in for ArcGIS Runtime for Android (a renderer, served by no reachable registry): common spatial references.
 */
package com.esri.arcgisruntime.geometry;

public class SpatialReferences {
    public static SpatialReference getWgs84() {
        return SpatialReference.create(4326);
    }
}
