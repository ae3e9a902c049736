/*
 * A workbench card that shows the user's frequently used mini apps in a RecyclerView, or an add
 * entry in their place when there are none. The two-argument constructor inflates the layout and
 * sets the manage and add entries to open the edit and add activities. It starts with an empty
 * adapter, so the add entry shows first. Callers push data through updateMiniAppList, which
 * replaces the adapter's list and switches between the list and the add entry.
 */
package com.elretia.rig.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elretia.rig.R;
import com.elretia.rig.bean.database.MiniAppInfo;
import com.elretia.rig.module.miniapp.AddOftenMiniAppActivity;
import com.elretia.rig.module.miniapp.EditOftenMiniAppActivity;
import com.elretia.rig.module.workbench.OftenMiniAppListAdapter;

import java.util.ArrayList;
import java.util.List;

public class WorkbenchOftenMiniAppLayout extends FrameLayout {
    private ViewGroup vgAddOftenMiniApp;
    private RecyclerView rvMiniAppList;
    private OftenMiniAppListAdapter oftenMiniAppListAdapter;

    /**
     * Inflates nothing; the views and adapter are set up only by the two-argument constructor, the
     * one the layout inflater calls.
     */
    public WorkbenchOftenMiniAppLayout(@NonNull Context context) {
        super(context);
    }

    public WorkbenchOftenMiniAppLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot false and then added by hand, so the inflated root becomes
        // this FrameLayout's single child.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_workbench_often_mini_app, this, false);
        addView(view);
        findViewById(R.id.vg_manager).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EditOftenMiniAppActivity.class);
                getContext().startActivity(intent);
            }
        });
        vgAddOftenMiniApp = findViewById(R.id.vg_add_often_use);
        vgAddOftenMiniApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AddOftenMiniAppActivity.class);
                getContext().startActivity(intent);
            }
        });
        rvMiniAppList = findViewById(R.id.rv_mini_app_list);
        oftenMiniAppListAdapter = new OftenMiniAppListAdapter(new ArrayList<>());
        rvMiniAppList.setAdapter(oftenMiniAppListAdapter);
        // The adapter was just created with an empty list, so at construction the first branch
        // always runs.
        if (oftenMiniAppListAdapter.getData().size() < 1) {
            vgAddOftenMiniApp.setVisibility(View.VISIBLE);
            rvMiniAppList.setVisibility(View.GONE);
        } else {
            vgAddOftenMiniApp.setVisibility(View.GONE);
            rvMiniAppList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list or the add entry is shown depending on the new size: three items show the list, and
     * an empty list shows the add entry.
     */
    public void updateMiniAppList(List<MiniAppInfo> miniAppInfoList) {
        oftenMiniAppListAdapter.setList(miniAppInfoList);
        if (oftenMiniAppListAdapter.getData().size() < 1) {
            vgAddOftenMiniApp.setVisibility(View.VISIBLE);
            rvMiniAppList.setVisibility(View.GONE);
        } else {
            vgAddOftenMiniApp.setVisibility(View.GONE);
            rvMiniAppList.setVisibility(View.VISIBLE);
        }
    }
}
