/*
 * Lists every mini app from MiniAppManager with an add button, so the user can put one into the
 * often-used set. The list is loaded on an IO thread and shown on the main thread, both when the
 * screen opens and on pull to refresh. Adding calls addMiniAppToOften, swaps the returned item
 * into its row and posts a ModifyOftenMiniAppEvent on EventBus, which EditOftenMiniAppActivity
 * listens for to reload its own list.
 */
package com.elretia.rig.module.miniapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elretia.commonlib.widget.LoadingDialogFragment;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseActivity;
import com.elretia.rig.bean.ModifyOftenMiniAppEvent;
import com.elretia.rig.bean.database.MiniAppInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddOftenMiniAppActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private MiniAppListAdapter miniAppListAdapter;
    /**
     * Holds the list-load subscriptions; disposing it in onDestroy stops their callbacks from
     * touching the views of a destroyed activity.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_often_mini_app);
        // Created before refreshData runs at the end of onCreate, because refreshData adds to it.
        compositeDisposable =new CompositeDisposable();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView rlRv = findViewById(R.id.rv_mini_app_list);
        rlRv.addItemDecoration(new AddOftenMiniAppDivider(this));
        // Starts empty; each load replaces the whole list through setList.
        miniAppListAdapter = new MiniAppListAdapter(new ArrayList<MiniAppInfo>());
        rlRv.setAdapter(miniAppListAdapter);
        refreshData();
    }

    @Override
    public void onClick(View v) {
        // The back icon and the back text both close the screen.
        switch (v.getId()){
            case R.id.iv_back:
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();
    }

    //刷新数据
    private void refreshData(){

        // The spinner is switched on here for both the first load and a pull to refresh; the
        // completion action or an error switches it off.
        swipeRefreshLayout.setRefreshing(true);
        // The query runs on an IO thread and is delivered on the main thread, because every
        // callback touches views.
        Disposable disposable = MiniAppManager.getInstance().getMiniAppList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MiniAppInfo>>() {
                    @Override
                    public void accept(List<MiniAppInfo> list) throws Exception {
                        miniAppListAdapter.setList(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(AddOftenMiniAppActivity.this,"异常："+throwable.getMessage(),Toast.LENGTH_SHORT).show();
                        // RxJava calls either the error consumer or the completion action, never
                        // both, so each of them must stop the spinner.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
        compositeDisposable.add(disposable);

    }


    private class MiniAppListAdapter extends BaseQuickAdapter<MiniAppInfo,MiniAppListAdapter.MyViewHolder>{
        /**
         * Shared by all rows. The loading drawable shows while an icon loads and also when it
         * fails, and icons are kept in the memory cache but never written to disk.
         */
        private RequestOptions requestOptions=new RequestOptions()
                .placeholder(R.drawable.ic_workbench_mini_app_loading)
                .error(R.drawable.ic_workbench_mini_app_loading)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        public MiniAppListAdapter(List<MiniAppInfo> list) {
            super(R.layout.item_add_often_mini_app,list);
        }

        @Override
        protected void convert(MyViewHolder holder, final MiniAppInfo miniAppInfo) {
            // Glide.with on the row's context ties the request to that context's lifecycle.
            Glide.with(holder.itemView.getContext())
                    .load(miniAppInfo.getIcon())
                    .apply(requestOptions)
                    .into(holder.ivAppIcon);
            holder.setText(R.id.tv_app_name,miniAppInfo.getAppName());
            String addTxt;
            // A value of 1 shows the added label on a disabled button; any other value, 0
            // included, shows the add label on an enabled one.
            if(miniAppInfo.getIsNormal()==1){
                // Both branches set the enabled state because rows are recycled, and a reused view
                // would otherwise keep the previous item's state.
                holder.getView(R.id.tv_add_app).setEnabled(false);
                addTxt= "已添加";
            }else{
                holder.getView(R.id.tv_add_app).setEnabled(true);
                addTxt= "添加";
            }
            holder.setText(R.id.tv_add_app,addTxt);
            // The listener is replaced on each bind, so it captures the item currently shown in
            // this row.
            holder.getView(R.id.tv_add_app).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading dialog is shown while the add request runs and is dismissed on
                    // both success and error.
                    final LoadingDialogFragment dialogFragment = LoadingDialogFragment.getInstance();
                    dialogFragment.show(getSupportFragmentManager(),"LoadingDialogFragment");
                    MiniAppManager.getInstance().addMiniAppToOften(miniAppInfo)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<MiniAppInfo>() {
                                           @Override
                                           public void accept(MiniAppInfo miniAppInfo) throws Exception {
                                               dialogFragment.dismiss();
                                               // getAdapterPosition gives the row's position when
                                               // the callback runs, which can differ from its
                                               // position at bind time. setData puts the returned
                                               // item there, so the row rebinds with its new added
                                               // state.
                                               setData(holder.getAdapterPosition(),miniAppInfo);
                                               Toast.makeText(getContext(),"添加成功",Toast.LENGTH_SHORT).show();
                                               // Posted after the row is updated, so that
                                               // EditOftenMiniAppActivity reloads its often list.
                                               ModifyOftenMiniAppEvent event = new ModifyOftenMiniAppEvent(ModifyOftenMiniAppEvent.ACTION_ADD,miniAppInfo);
                                               EventBus.getDefault().post(event);
                                           }
                                       }, new Consumer<Throwable>() {
                                           @Override
                                           public void accept(Throwable throwable) throws Exception {
                                               dialogFragment.dismiss();
                                               Toast.makeText(getContext(),throwable.getMessage(),Toast.LENGTH_SHORT).show();
                                           }
                                       });
                }
            });
        }

        /**
         * Looks up its three views once, when the row is created; convert loads the icon into
         * ivAppIcon.
         */
        class MyViewHolder extends BaseViewHolder{
            ImageView ivAppIcon;
            TextView tvAppName;
            TextView tvAddApp;
            public MyViewHolder(View itemView) {
                super(itemView);
                ivAppIcon = itemView.findViewById(R.id.iv_app_icon);
                tvAppName = itemView.findViewById(R.id.tv_app_name);
                tvAddApp = itemView.findViewById(R.id.tv_add_app);
            }
        }
    }

}
