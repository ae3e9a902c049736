/*
 * Stand-in for ArcGIS Runtime for Android (a renderer, served by no reachable registry): a geometry.
 */
package com.esri.arcgisruntime.geometry;

public abstract class Geometry {
}
