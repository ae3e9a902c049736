/*
 * Lists the user's frequently used mini apps followed by one extra tile that opens
 * AddOftenMiniAppActivity. setList appends a placeholder object to any non-empty list, and
 * getItemType treats the last position as that placeholder. The apps are drawn by MiniAppProvider
 * and the final tile by AddMiniAppProvider.
 */
package com.elretia.rig.module.workbench;

import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elretia.rig.R;
import com.elretia.rig.module.miniapp.AddOftenMiniAppActivity;

import java.util.Collection;
import java.util.List;

/**
 * 常用小程序Adapter
 */

public class OftenMiniAppListAdapter extends BaseProviderMultiAdapter<Object> {
    public static final int VIEW_TYPE_ADD_APP = 1;

    public OftenMiniAppListAdapter(List<Object> items) {
        super(items);
        addItemProvider(new MiniAppProvider());
        addItemProvider(new AddMiniAppProvider());
    }

    @Override
    protected int getItemType(List<?> data, int position) {
        // Example: three apps become four entries after setList; positions 0 to 2 are apps and
        // position 3 is the add tile. The last position is always the add tile, whatever object it
        // holds.
        if (position < data.size() - 1) {
            return MiniAppProvider.VIEW_TYPE_MINI_APP;
        }
        return VIEW_TYPE_ADD_APP;
    }

    @Override
    public void setList(Collection<?> list) {
        // The placeholder is appended to the caller's own list, so that list must be mutable; an
        // empty or null list gets no add tile.
        List<Object> tmpList = (List<Object>) list;
        // 非空列表末尾追加一项作为“添加”按钮
        if (list != null && list.size() > 0) {
            tmpList.add(new Object());
        }
        super.setList(tmpList);
    }

    /*增加常用小程序的provider*/
    private class AddMiniAppProvider extends BaseItemProvider<Object> {
        @Override
        public int getLayoutId() {
            return R.layout.item_workbench_add_mini_app;
        }

        @Override
        public void convert(BaseViewHolder helper, Object data) {

        }

        /**
         * A tap on the add tile opens AddOftenMiniAppActivity; the tile has no data to bind.
         */
        @Override
        public void onClick(BaseViewHolder helper, View view, Object data, int position) {
            Intent intent = new Intent(getContext(), AddOftenMiniAppActivity.class);
            getContext().startActivity(intent);
        }

        @Override
        public int getItemViewType() {
            return VIEW_TYPE_ADD_APP;
        }
    }
}
