/*
 * Stand-in for ArcGIS Runtime for Android (a renderer, served by no reachable registry): how a line is drawn.
 */
package com.esri.arcgisruntime.symbology;

public class SimpleLineSymbol {
    public enum Style { SOLID, DASH, DOT }

    /**
     * These setters store nothing; ArcGIS keeps each value.
     */
    public void setColor(int color) {
    }

    public void setWidth(float width) {
    }

    public void setStyle(Style style) {
    }
}
