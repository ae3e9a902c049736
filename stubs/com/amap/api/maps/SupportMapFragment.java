/*
 * Stand-in for the AMap map view (a renderer with phone-only native code): a fragment that holds an AMap.
 */
package com.amap.api.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final AMap map = new AMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This view's map is not the one getMap returns.
        return new MapView(inflater.getContext());
    }

    public AMap getMap() {
        return map;
    }
}
