/*
 * Replacement for the AMap search services (which ask AMap's servers): a geocoding answer (not asked for by the app).
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
