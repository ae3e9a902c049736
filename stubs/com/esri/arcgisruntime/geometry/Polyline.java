/*
 * Stand-in for ArcGIS Runtime for Android (a renderer, served by no reachable registry): a line.
 */
package com.esri.arcgisruntime.geometry;

public class Polyline extends Geometry {
    Polyline() {
    }
}
