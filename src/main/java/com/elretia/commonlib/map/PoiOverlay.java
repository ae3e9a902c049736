/*
 * Draws one map marker per PoiItem and keeps the markers in the same order as the items, so a
 * tapped marker maps back to its item by index. addToMap must run before getPoiIndex can find
 * anything. removeFromMap takes the markers off the map and empties the list.
 */
package com.elretia.commonlib.map;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点覆盖物：每个地点一个带标题与地址的标记
 */
public class PoiOverlay {
    private final AMap aMap;
    private final List<PoiItem> pois;
    /**
     * Index i in this list holds the marker for pois.get(i), because addToMap appends in list
     * order.
     */
    private final List<Marker> markers = new ArrayList<>();

    public PoiOverlay(AMap aMap, List<PoiItem> pois) {
        this.aMap = aMap;
        this.pois = pois;
    }

    public void addToMap() {
        for (PoiItem poi : pois) {
            markers.add(aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()))
                    .title(poi.getTitle())
                    .snippet(poi.getSnippet())));
        }
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /**
     * 移动镜头使所有地点可见
     */
    public void zoomToSpan() {
        // With no places there is nothing to fit, so the camera is left where it is.
        if (pois.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (PoiItem poi : pois) {
            builder.include(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()));
        }
        // 50 is the padding in pixels kept between the bounds and the edge of the map.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    /**
     * 标记对应的地点序号，不属于本覆盖物时为 -1
     */
    public int getPoiIndex(Marker marker) {
        return markers.indexOf(marker);
    }

    /**
     * Returns null for -1 and for any index out of range, so the result of getPoiIndex can be
     * passed straight in.
     */
    public PoiItem getPoiItem(int index) {
        return index < 0 || index >= pois.size() ? null : pois.get(index);
    }
}
