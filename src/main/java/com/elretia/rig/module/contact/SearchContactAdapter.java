/*
 * Single-type adapter for employee search results: each row shows avatar text built from the name,
 * the full name, the user code in parentheses and the department name.
 */
package com.elretia.rig.module.contact;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elretia.rig.R;
import com.elretia.rig.bean.network.OrganizeTreeEmployee;

/**
 * 通讯录搜索结果条目适配器
 */

public class SearchContactAdapter extends BaseQuickAdapter<OrganizeTreeEmployee, BaseViewHolder> {


    public SearchContactAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrganizeTreeEmployee item) {
        String headName = item.getName() == null ? "" : item.getName();
        // Keeps the last two characters for the avatar text; names of two characters or fewer are
        // used whole, and null becomes empty.
        headName = headName.length() > 2 ? headName.substring(headName.length() - 2) : headName;

        helper.setText(R.id.tv_head, headName);
        helper.setText(R.id.tv_employee_name, item.getName());
        // A user code of abc is shown as (abc).
        helper.setText(R.id.tv_account, "(" + item.getUserCode() + ")");
        helper.setText(R.id.tv_org_path, item.getDeptName());
    }

}
