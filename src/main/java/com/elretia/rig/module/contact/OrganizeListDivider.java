/*
 * Item decoration that adds a fixed gap below every list row as a divider.
 */
package com.elretia.rig.module.contact;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elretia.commonlib.DimensionUtil;

/**
 * 通讯录列表分割线
 */

public class OrganizeListDivider extends RecyclerView.ItemDecoration {

    private int dividerHeight;

    public OrganizeListDivider(Context context) {
        // The gap comes from DimensionUtil.dip2px for 1 and is computed once here, not on each
        // layout pass.
        this.dividerHeight = DimensionUtil.dip2px(context, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom offset is set, so every row, the last one included, gets the gap below
        // it.
        outRect.bottom = dividerHeight;
    }
}
