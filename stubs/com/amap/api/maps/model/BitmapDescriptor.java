/*
 * Stand-in for the AMap map view (a renderer with phone-only native code): a marker icon.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
