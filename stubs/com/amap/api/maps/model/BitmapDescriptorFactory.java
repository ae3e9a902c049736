/*
 * Stand-in for the AMap map view (a renderer with phone-only native code): makes marker icons.
 */
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    /**
     * Only the id is kept; no bitmap is decoded.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
