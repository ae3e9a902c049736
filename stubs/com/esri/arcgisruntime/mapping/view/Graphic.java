/*
 * Stand-in for ArcGIS Runtime for Android (a renderer, served by no reachable registry): a geometry with its symbol.
 */
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;

public class Graphic {
    private final Geometry geometry;
    private SimpleLineSymbol symbol;

    public Graphic(Geometry geometry) {
        this.geometry = geometry;
    }

    public Geometry getGeometry() { return geometry; }
    public SimpleLineSymbol getSymbol() { return symbol; }
    public void setSymbol(SimpleLineSymbol symbol) { this.symbol = symbol; }
}
