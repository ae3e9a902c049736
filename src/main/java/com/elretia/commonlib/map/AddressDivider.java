/*
 * Item decoration that leaves a fixed gap below every item of a RecyclerView and draws nothing
 * into it. The gap height is DimensionUtil.dip2px(context, 1), computed once in the constructor.
 */
package com.elretia.commonlib.map;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elretia.commonlib.DimensionUtil;

public class AddressDivider extends RecyclerView.ItemDecoration {

    private int dividerHeight;

    public AddressDivider(Context context) {
        dividerHeight = DimensionUtil.dip2px(context, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The super call first resets all four offsets to zero, so only the bottom gap remains,
        // and the last item gets it too.
        outRect.bottom = dividerHeight;
    }

}
