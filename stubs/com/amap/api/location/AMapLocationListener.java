/*
 * Stand-in for AMap location, which needs a device: receives fixes.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
