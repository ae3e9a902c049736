/*
 * Stand-in for the AMap navigation page (a host program with phone-only native code): the page's events.
 */
package com.amap.api.navi;

public interface INaviInfoCallback {
    void onArriveDestination(boolean isEmulatorNavi);
}
