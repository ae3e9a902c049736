/*
 * Replacement for the AMap search services (which ask AMap's servers): reverse geocoding takes the region of the nearest
 * place of the shipped list; the street address is that place's when it lies within the query's
 * radius, else the region's name. Code 1000 on success.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
        if (context == null) {
            throw new AMapException("context is null");
        }
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Never throws here, unlike AMap's call, which declares AMapException.
     */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JSONObject place : Places.all()) {
            double distance = Places.distance(query.point, Places.point(place));
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        RegeocodeAddress address = new RegeocodeAddress();
        address.setCountry("中国");
        address.setProvince(nearest.getString("province"));
        address.setCity(nearest.getString("city"));
        address.setCityCode(nearest.getString("cityCode"));
        address.setDistrict(nearest.getString("district"));
        address.setAdCode(nearest.getString("adCode"));
        address.setTownship(nearest.getString("township"));
        String region = nearest.getString("province") + nearest.getString("district") + nearest.getString("township");
        if (best <= query.radius) {
            address.setBuilding(nearest.getString("name"));
            address.setFormatAddress(nearest.getString("province") + nearest.getString("address") + nearest.getString("name"));
        } else {
            address.setFormatAddress(region);
        }
        return address;
    }

    /**
     * The lookup runs on the calling thread and only the callback is posted to the main thread;
     * AMap does the lookup off the caller's thread. onGeocodeSearched is never called.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeAddress address = getFromLocation(query);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(new RegeocodeResult(query, address), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
