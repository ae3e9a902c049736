/*
 * Stand-in for the AMap map view (a renderer with phone-only native code): a marker on the map.
 */
package com.amap.api.maps.model;

public class Marker {
    private LatLng position;
    private String title;
    private String snippet;
    private boolean removed;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    /**
     * Does nothing here; in AMap it pins the marker to that screen pixel.
     */
    public void setPositionByPixels(int x, int y) { }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public void showInfoWindow() { }
    public void remove() { removed = true; }
    public boolean isRemoved() { return removed; }
}
