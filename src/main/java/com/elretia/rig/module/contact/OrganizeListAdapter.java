/*
 * Multi-type list adapter that draws organization tree nodes. Each node's type picks one of two
 * providers: type 0 draws a company row with its name, and type 1 draws an employee row with short
 * avatar text and the full name.
 */
package com.elretia.rig.module.contact;

import android.app.Activity;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elretia.rig.R;
import com.elretia.rig.bean.OrganizeTreeNode;
import com.elretia.rig.bean.network.OrganizeTreeCompany;
import com.elretia.rig.bean.network.OrganizeTreeEmployee;

import java.util.List;

/**
 * 通讯录列表适配器
 */

public class OrganizeListAdapter extends BaseProviderMultiAdapter<OrganizeTreeNode> {

    private Activity activity;

    public OrganizeListAdapter(Activity activity, List<OrganizeTreeNode> data) {
        super(data);
        this.activity = activity;
        // Providers are matched by the number their getItemViewType returns, not by the order they
        // are added.
        addItemProvider(new CompanyNodeProvider());
        addItemProvider(new EmployeeNodeProvider());
    }

    @Override
    protected int getItemType(List<? extends OrganizeTreeNode> data, int position) {
        // The node type must be 0 or 1 to match one of the two providers.
        return data.get(position).getNodeType();
    }

    class CompanyNodeProvider extends BaseItemProvider<OrganizeTreeNode> {

        @Override
        public int getItemViewType() {
            // Matches node type 0, the company type that OrganizeListActivity opens as a new
            // level.
            return 0;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_organize_company;
        }

        @Override
        public void convert(BaseViewHolder helper, OrganizeTreeNode item) {
            OrganizeTreeCompany company = item.getOrganizeTreeCompany();
            helper.setText(R.id.tv_company_name, company.getName());
        }

    }


    class EmployeeNodeProvider extends BaseItemProvider<OrganizeTreeNode> {

        @Override
        public int getItemViewType() {
            // Matches node type 1, the employee nodes.
            return 1;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_organize_employee;
        }

        @Override
        public void convert(BaseViewHolder helper, OrganizeTreeNode item) {
            OrganizeTreeEmployee employee = item.getOrganizeTreeEmployee();
            String headName = employee.getName() == null ? "" : employee.getName();
            // The avatar text is the last two characters of the name: a three-character name keeps
            // its second and third characters, a one- or two-character name is used whole, and a
            // null name gives empty text.
            headName = headName.length() > 2 ? headName.substring(headName.length() - 2) : headName;
            helper.setText(R.id.tv_head, headName);
            helper.setText(R.id.tv_employee_name, employee.getName());
        }

    }

}
