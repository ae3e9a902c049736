/*
 * Stand-in for ArcGIS Runtime for Android (a renderer, served by no reachable registry): a graphic on the map.
 */
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;

public class Graphic {
    /**
     * The geometry and the symbol are dropped here; ArcGIS keeps both and draws them.
     */
    public Graphic(Geometry geometry) {
    }

    public void setSymbol(SimpleLineSymbol symbol) {
    }
}
