/*
 * Stand-in for the AMap map view (a renderer with phone-only native code): map controls.
 */
package com.amap.api.maps;

public class UiSettings {
    /**
     * Both ignored here, unlike AMap.
     */
    public void setZoomControlsEnabled(boolean enabled) { }
    public void setRotateGesturesEnabled(boolean enabled) { }
}
