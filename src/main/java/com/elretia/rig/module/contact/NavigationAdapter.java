/*
 * Binds a list of OrganizeTreeCompany nodes into rows of item_organize_navigation, each showing
 * the node's name. On each bind, convert uses the row's layout position to hide the right arrow on
 * the first row only. It also colors the last row's name with currentNodeColor and every other row
 * with nodeColor.
 */
package com.elretia.rig.module.contact;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elretia.rig.R;
import com.elretia.rig.bean.network.OrganizeTreeCompany;

import java.util.List;

public class NavigationAdapter extends BaseQuickAdapter<OrganizeTreeCompany, NavigationAdapter.NodeHolder> {

    private int currentNodeColor = Color.parseColor("#8F191F25");
    private int nodeColor = Color.parseColor("#FF4573F5");

    private Activity activity;

    public NavigationAdapter(Activity activity, List<OrganizeTreeCompany> list) {
        super(R.layout.item_organize_navigation, list);
        this.activity = activity;
    }

    @Override
    protected void convert(NodeHolder node, OrganizeTreeCompany organizeTreeCompany) {
        int layoutPosition = node.getLayoutPosition();
        // Both branches set the arrow's visibility because rows are reused, and a recycled row
        // would otherwise keep its previous state. With three items, position 0 hides the arrow
        // and positions 1 and 2 show it.
        if (layoutPosition == 0) {
            node.ivRightArrow.setVisibility(View.GONE);
        } else {
            node.ivRightArrow.setVisibility(View.VISIBLE);
        }

        // The last position is getData().size() - 1. With three items, only position 2 gets
        // currentNodeColor. A single item is both first and last, so it has no arrow and uses
        // currentNodeColor.
        if (layoutPosition == getData().size() - 1) {
            node.tvNodeName.setTextColor(currentNodeColor);
        } else {
            node.tvNodeName.setTextColor(nodeColor);
        }

        node.tvNodeName.setText(organizeTreeCompany.getName());
    }

    class NodeHolder extends BaseViewHolder {
        ImageView ivRightArrow;
        TextView tvNodeName;

        private NodeHolder(View itemView) {
            super(itemView);

            ivRightArrow = itemView.findViewById(R.id.iv_right_arrow);
            tvNodeName = itemView.findViewById(R.id.tv_node_name);
        }
    }
}
