/*
 * Stand-in for the AMap navigation page (a host program with phone-only native code): start, waypoints, end, mode and page.
 */
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
    private final List<Poi> ways;
    private final Poi end;
    private final AmapNaviType naviType;

    /**
     * The start and page type are not kept here.
     */
    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType naviType, AmapPageType pageType) {
        this.ways = ways;
        this.end = end;
        this.naviType = naviType;
    }

    public List<Poi> getWays() { return ways; }
    public Poi getEnd() { return end; }
    public AmapNaviType getNaviType() { return naviType; }
}
