/*
 * A named place used for navigation, with its coordinates and a poiid, all kept exactly as given.
 */
package com.elretia.mynativeimpl.bean;

/**
 * 导航的地点
 */
public class Location {
    private String name;
    /**
     * Nested object that is null when absent, so check it before reading its latitude or
     * longitude.
     */
    private Coordinate coordinate;
    private String poiid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public String getPoiid() {
        return poiid;
    }

    public void setPoiid(String poiid) {
        this.poiid = poiid;
    }
}
