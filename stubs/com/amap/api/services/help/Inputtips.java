/*
 * Replacement for the AMap search services (which ask AMap's servers): suggests places of the shipped list whose name contains
 * the typed text, in the given city first.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setQuery(InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /**
     * Matching runs on the calling thread and only the callback is posted to the main looper,
     * whereas AMap fetches tips off the caller's thread.
     */
    public void requestInputtipsAsyn() {
        List<Tip> inCity = new ArrayList<>();
        List<Tip> elsewhere = new ArrayList<>();
        for (JSONObject place : Places.all()) {
            if (query.keyword == null || query.keyword.isEmpty() || !place.getString("name").contains(query.keyword)) {
                continue;
            }
            Tip tip = new Tip(place.getString("id"), place.getString("name"), place.getString("address"),
                    place.getString("district"), place.getString("adCode"), Places.point(place));
            (Places.inCity(place, query.city) ? inCity : elsewhere).add(tip);
        }
        inCity.addAll(elsewhere);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGetInputtips(inCity, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
