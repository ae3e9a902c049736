/*
 * Leaves a 1dp gap below each item of a RecyclerView; it draws nothing and only sets the bottom
 * offset.
 */
package com.elretia.rig.module.miniapp;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elretia.commonlib.DimensionUtil;

public class AddOftenMiniAppDivider extends RecyclerView.ItemDecoration {
    private int dividerHeight;
    public AddOftenMiniAppDivider(Context context) {
        // Converted to pixels once, so the gap scales with screen density.
        dividerHeight = DimensionUtil.dip2px(context, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = dividerHeight;
    }
}
