/*
 * Adds a fixed 8 dp gap below every item of a RecyclerView, the last one included, and draws
 * nothing itself.
 */
package com.elretia.rig.module.workbench;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elretia.commonlib.DimensionUtil;

/**
 * 小程序分组间隔
 */

public class MiniAppGroupDivider extends RecyclerView.ItemDecoration {
    private int dividerHeight;

    public MiniAppGroupDivider(Context context) {
        // The gap is converted to pixels once here, so it follows screen density without a
        // conversion per item.
        this.dividerHeight = DimensionUtil.dip2px(context, 8);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = dividerHeight;
    }
}
