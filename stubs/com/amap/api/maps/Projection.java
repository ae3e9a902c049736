/*
 * Stand-in for the AMap map view (a renderer with phone-only native code): maps points to the screen (the camera target is the screen centre).
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    /**
     * Every point maps to the view centre here, unlike AMap.
     */
    public Point toScreenLocation(LatLng latLng) {
        return new Point(map.width / 2, map.height / 2);
    }
}
