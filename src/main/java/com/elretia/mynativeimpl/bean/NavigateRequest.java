/*
 * Holds the start and end of a route and a list of places between them. Any of the three may be
 * null if not supplied, and the list is kept as given, not copied.
 */
package com.elretia.mynativeimpl.bean;

import java.util.List;

/**
 * 导航参数：起点、终点、途经点
 */
public class NavigateRequest {
    private Location start;
    private Location end;
    private List<Location> locationList;

    public Location getStart() {
        return start;
    }

    public void setStart(Location start) {
        this.start = start;
    }

    public Location getEnd() {
        return end;
    }

    public void setEnd(Location end) {
        this.end = end;
    }

    public List<Location> getLocationList() {
        return locationList;
    }

    public void setLocationList(List<Location> locationList) {
        this.locationList = locationList;
    }
}
