/*
 * Replacement for the AMap search services (which ask AMap's servers): searches the shipped place list by keyword, in a city
 * (name or code) and around a point, nearest first around a point; pages from 1 (0 is read as 1).
 * When a city gives nothing, the other cities where the keyword matches are suggested.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            // The type is kept but never used in matching here; AMap filters by it.
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }

    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        if (context == null) {
            throw new AMapException("context is null");
        }
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public PoiResult searchPOI() {
        List<PoiItem> found = new ArrayList<>();
        Set<String> otherCities = new LinkedHashSet<>();
        for (JSONObject place : Places.all()) {
            if (!Places.matches(place, query.keyword)) {
                continue;
            }
            PoiItem item = Places.toPoiItem(place);
            if (bound != null) {
                double distance = Places.distance(bound.center, item.getLatLonPoint());
                if (distance > bound.radius) {
                    continue;
                }
                found.add(withDistance(item, (int) Math.round(distance)));
            } else if (Places.inCity(place, query.city)) {
                found.add(item);
            } else {
                otherCities.add(place.getString("city"));
            }
        }
        if (bound != null && bound.distanceSort) {
            found.sort(Comparator.comparingInt(PoiItem::getDistance));
        }
        List<SuggestionCity> suggestions = new ArrayList<>();
        if (found.isEmpty()) {
            for (String city : otherCities) {
                // Each suggestion is an empty object, so the collected city names only set the
                // count, unlike AMap's SuggestionCity, which carries the city's name and codes.
                suggestions.add(new SuggestionCity());
            }
        }
        int page = Math.max(query.pageNum, 1);
        int from = Math.min((page - 1) * query.pageSize, found.size());
        int to = Math.min(from + query.pageSize, found.size());
        return new PoiResult(query, found.subList(from, to), suggestions);
    }

    private static PoiItem withDistance(PoiItem item, int distance) {
        try {
            java.lang.reflect.Field field = PoiItem.class.getDeclaredField("distance");
            field.setAccessible(true);
            field.setInt(item, distance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return item;
    }

    /**
     * The search runs on the calling thread and only the callback is posted to the main looper;
     * AMap searches off the caller's thread.
     */
    public void searchPOIAsyn() {
        PoiResult result = searchPOI();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
