/*
 * ListView adapter over nearby PoiItem results. Each row reuses the item_poi layout with title and
 * snippet, and the row at selectedPosition is painted light blue while the others are white.
 */
package com.elretia.commonlib.map;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.elretia.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近地点列表：名称与地址，选中的一行高亮
 */
public class PoiListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so getCount is 0 before any data arrives. setData swaps in the caller's list
     * reference without copying it.
     */
    private List<PoiItem> data = new ArrayList<>();
    /**
     * Defaults to 0, so the first row is highlighted until another position is chosen.
     */
    private int selectedPosition;

    public PoiListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PoiItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<PoiItem> getData() {
        return data;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Does not call notifyDataSetChanged, so the highlight moves only when the list next redraws.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the ListView offers one, and inflates a new row only when
        // convertView is null.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_poi, parent, false);
        PoiItem item = data.get(position);
        ((TextView) view.findViewById(R.id.tv_poi_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.tv_poi_detail)).setText(item.getSnippet());
        // Both colours are set every time, because a recycled row may still carry the highlight
        // from the position it showed before.
        view.setBackgroundColor(position == selectedPosition ? Color.parseColor("#E3F2FD") : Color.WHITE);
        return view;
    }
}
