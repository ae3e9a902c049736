/*
 * Shows the user's often-used mini apps and keeps them current by reloading the whole list
 * whenever a ModifyOftenMiniAppEvent arrives on EventBus. The activity is registered with the bus
 * from onCreate until onDestroy. A loading dialog covers the first load and is found again by its
 * fragment tag rather than kept in a field, so the same lookup also works for a dialog restored
 * with the activity.
 */
package com.elretia.rig.module.miniapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elretia.commonlib.widget.LoadingDialogFragment;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseActivity;
import com.elretia.rig.bean.ModifyOftenMiniAppEvent;
import com.elretia.rig.bean.database.MiniAppInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 编辑常用miniapp
 */
public class EditOftenMiniAppActivity extends BaseActivity implements View.OnClickListener {
    private OftenMiniAppListAdapter oftenMiniAppListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first load; the matching unregister in onDestroy stops the bus
        // from keeping this finished activity.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_edit_often_mini_app);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);

        RecyclerView rvMiniApp = findViewById(R.id.rv_mini_app_list);
        // Starts empty until refreshOftenMiniAppList fills it.
        oftenMiniAppListAdapter = new OftenMiniAppListAdapter(new ArrayList<>());
        rvMiniApp.setAdapter(oftenMiniAppListAdapter);

        //显示加载弹框
        LoadingDialogFragment dialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
        // A dialog restored under this tag is already shown, so only a new one is shown; the tag
        // lookup after the load finds either.
        if(dialogFragment==null){
            dialogFragment = LoadingDialogFragment.getInstance();
            dialogFragment.show(getSupportFragmentManager(),"LoadingDialogFragment");
        }

        // This is the first load, and it also dismisses the dialog shown above.
        refreshOftenMiniAppList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any ModifyOftenMiniAppEvent, whatever its action, triggers a full reload on the main thread
     * rather than applying just the single change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOftenMiniAppChange(ModifyOftenMiniAppEvent event) {
        refreshOftenMiniAppList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }

    //刷新常用mini app
    private void refreshOftenMiniAppList() {
        // Each call replaces the adapter data with a fresh query. The dialog is not kept in a
        // field, so the completion action and the error handler find it again by its tag.
        MiniAppManager.getInstance().getOftenMiniAppList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MiniAppInfo>>() {
                    @Override
                    public void accept(List<MiniAppInfo> list) throws Exception {
                        // setList replaces the shown list, so repeated reloads do not add
                        // duplicates.
                        oftenMiniAppListAdapter.setList(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error consumer ends the stream, so the completion action will not
                        // run and the dialog must be dismissed here too.
                        Toast.makeText(EditOftenMiniAppActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        dismissLoadingDialog();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoadingDialog();
                    }
                });
    }

    //关闭加载弹框
    private void dismissLoadingDialog() {
        // Finds nothing when no dialog was shown, as on reloads triggered by events, and then does
        // nothing.
        LoadingDialogFragment dialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }
}
