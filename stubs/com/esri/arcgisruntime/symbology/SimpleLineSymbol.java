/*
 * Stand-in for ArcGIS Runtime for Android (a renderer, served by no reachable registry): how a line is drawn.
 */
package com.esri.arcgisruntime.symbology;

public class SimpleLineSymbol {
    public enum Style { SOLID, DASH, DOT }

    private int color;
    private float width;
    private Style style = Style.SOLID;

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public Style getStyle() { return style; }
    public void setStyle(Style style) { this.style = style; }
}
