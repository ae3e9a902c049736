/*
 * Shows one row per mini-app group, with the group name and a nested list of that group's mini
 * apps drawn by MiniAppProvider. A recycled row keeps its nested adapter, and only the data is
 * replaced when the row is bound again.
 */
package com.elretia.rig.module.workbench;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elretia.rig.R;
import com.elretia.rig.bean.database.MiniAppGroupInfo;

import java.util.List;

/**
 * 小程序分组列表Adapter
 */

public class MiniAppGroupListAdapter extends BaseQuickAdapter<MiniAppGroupInfo, MiniAppGroupListAdapter.MyViewHolder> {
    public MiniAppGroupListAdapter() {
        super(R.layout.item_workbench_mini_app_group);
    }

    @Override
    protected void convert(MyViewHolder helper, MiniAppGroupInfo item) {
        helper.setText(R.id.tv_group_name, item.getMobileWorkspaceName());
        RecyclerView rvMiniApp = helper.getView(R.id.rv_mini_app_list);
        // A row reused by the RecyclerView already carries the nested adapter made for an earlier
        // group, so a new one is built only on a row's first bind.
        MiniAppListAdapter miniAppListAdapter = (MiniAppListAdapter) rvMiniApp.getAdapter();
        if (miniAppListAdapter == null) {
            miniAppListAdapter = new MiniAppListAdapter((List) item.getMobileAppList());
            rvMiniApp.setAdapter(miniAppListAdapter);
        }
        // This runs on every bind, the first included, so a reused row shows the current group's
        // apps and not the previous group's.
        miniAppListAdapter.setList(item.getMobileAppList());
    }

    class MyViewHolder extends BaseViewHolder {

        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /*小程序列表*/
    class MiniAppListAdapter extends BaseProviderMultiAdapter<Object> {
        public MiniAppListAdapter(List<Object> items) {
            super(items);
            addItemProvider(new MiniAppProvider());
        }

        /**
         * Every position uses the mini-app view type because MiniAppProvider is the only provider
         * added.
         */
        @Override
        protected int getItemType(List<?> data, int position) {
            return MiniAppProvider.VIEW_TYPE_MINI_APP;
        }
    }
}
