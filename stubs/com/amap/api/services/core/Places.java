/*
 * Replacement for the AMap search services (which ask AMap's servers): the place list it searches, shipped beside it as places.json.
 */
package com.amap.api.services.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Places {
    private static List<JSONObject> places;

    public static synchronized List<JSONObject> all() {
        if (places == null) {
            try (InputStream in = Places.class.getResourceAsStream("places.json")) {
                JSONArray array = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                places = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    places.add(array.getJSONObject(i));
                }
            } catch (Exception e) {
                throw new IllegalStateException("places.json", e);
            }
        }
        return places;
    }

    public static PoiItem toPoiItem(JSONObject place) {
        return new PoiItem(place.getString("id"), point(place), place.getString("name"), place.getString("address"));
    }

    public static LatLonPoint point(JSONObject place) {
        return new LatLonPoint(place.getDoubleValue("latitude"), place.getDoubleValue("longitude"));
    }

    public static boolean inCity(JSONObject place, String city) {
        return city == null || city.isEmpty() || city.equals(place.getString("city")) || city.equals(place.getString("cityCode"))
                || city.equals(place.getString("adCode"));
    }

    public static boolean matches(JSONObject place, String keyword) {
        return keyword == null || keyword.isEmpty() || place.getString("name").contains(keyword)
                || place.getString("address").contains(keyword);
    }

    /** Metres between two points. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
