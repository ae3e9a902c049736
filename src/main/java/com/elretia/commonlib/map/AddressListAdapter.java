/*
 * Binds each input tip to one row of the item_poi layout, putting the tip's name in the title view
 * and its address in the detail view.
 */
package com.elretia.commonlib.map;

import com.amap.api.services.help.Tip;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elretia.commonlib.R;

/**
 * 输入提示列表：名称与地址
 */
public class AddressListAdapter extends BaseQuickAdapter<Tip, BaseViewHolder> {

    public AddressListAdapter() {
        super(R.layout.item_poi);
    }

    @Override
    protected void convert(BaseViewHolder helper, Tip tip) {
        helper.setText(R.id.tv_poi_title, tip.getName());
        helper.setText(R.id.tv_poi_detail, tip.getAddress());
    }
}
