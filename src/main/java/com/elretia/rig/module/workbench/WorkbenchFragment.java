/*
 * Shows the workbench screen: a slide banner, a row of often-used mini apps and a list of mini app
 * groups, all inside a pull-to-refresh layout. When the view is built it first loads the cached
 * slides and cached groups, then loads both again from the network. Each phase runs two loads in
 * parallel on the io scheduler and delivers the results on the main thread. One shared counter
 * tells when both loads of a phase are done, and the refreshing spinner doubles as the flag for a
 * batch in progress. An EventBus event rebuilds only the often-used row from the cache.
 */
package com.elretia.rig.module.workbench;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.elretia.rig.AppInfo;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseFragment;
import com.elretia.rig.bean.ModifyOftenMiniAppEvent;
import com.elretia.rig.bean.database.MiniAppGroupInfo;
import com.elretia.rig.bean.database.MiniAppInfo;
import com.elretia.rig.bean.network.SlideImage;
import com.elretia.rig.module.main.IMainFragment;
import com.elretia.rig.module.miniapp.MiniAppManager;
import com.elretia.rig.module.webview.OnlineWebViewActivity;
import com.elretia.rig.widget.WorkbenchOftenMiniAppLayout;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 工作台Fragment
 */
public class WorkbenchFragment extends BaseFragment implements IMainFragment {

    /**
     * Its refreshing state is also the guard that keeps onStart and onHiddenChanged from starting
     * a second network batch while one is running.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds every subscription made by this fragment, so they can be dropped together when the
     * view or the fragment is destroyed.
     */
    private CompositeDisposable compositeDisposable;

    private Banner<SlideImage, BannerImageAdapter<SlideImage>> banner;

    private WorkbenchOftenMiniAppLayout workbenchOftenMiniAppLayout;

    private MiniAppGroupListAdapter miniAppGroupListAdapter;

    /**
     * Number of loads in each phase: the slide list and the mini app group list.
     */
    private final int taskCount = 2;
    /**
     * Shared by the cache phase and the network phase; each phase counts up to taskCount and then
     * sets it back to 0 for the next phase.
     */
    private int finishedTaskCount = 0;

    public static WorkbenchFragment newInstance() {
        return new WorkbenchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so events are only handled while the views
        // that onOftenMiniAppChange updates exist.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_workbench, container, false);

        init(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes only when the fragment is visible and no batch is in progress; on the first
        // start init has already turned the spinner on, so this branch is skipped.
        if (!isHidden() && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
            refreshData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Same guard as onStart, so showing the tab again reloads from the network unless a load
        // is already running.
        if (!isHidden() && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
            refreshData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending loads so their callbacks do not touch views that are gone; init creates
        // a new container if the view is built again.
        compositeDisposable.dispose();
        EventBus.getDefault().unregister(this);
    }

    private void init(View root) {
        // A new container for each view, because the previous one was disposed in onDestroyView.
        compositeDisposable = new CompositeDisposable();

        //swipeRefreshLayout
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        // A pull goes straight to the network phase and skips the cache.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        //幻灯片
        banner = (Banner<SlideImage, BannerImageAdapter<SlideImage>>) root.findViewById(R.id.banner);
        // Starts with an empty list; setDatas later fills it from the cache and then from the
        // network.
        banner.setAdapter(new BannerImageAdapter<SlideImage>(new ArrayList<SlideImage>()) {
            // Corners are rounded with a radius of 30 px, and the same banner background is used
            // as placeholder and as error image. With RESOURCE, the disk cache keeps the
            // transformed image, not the source.
            private RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(30))
                    .placeholder(R.drawable.bg_workbench_banner)
                    .error(R.drawable.bg_workbench_banner)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            @Override
            public void onBindView(BannerImageHolder holder, SlideImage data, int position, int size) {
                Glide.with(holder.itemView)
                        .load(data.getImgUrl())
                        .apply(requestOptions)
                        .into(holder.imageView);
            }
        });
        // Ties the banner to this fragment's lifecycle through the banner library.
        banner.addBannerLifecycleObserver(this);
        banner.setIndicator(new CircleIndicator(getActivity()));
        banner.setOnBannerListener(new OnBannerListener<SlideImage>() {
            @Override
            public void OnBannerClick(SlideImage data, int position) {
                // Slides with no link do nothing when tapped.
                if (!TextUtils.isEmpty(data.getImgLink())) {
                    OnlineWebViewActivity.startWebViewActivity(getActivity(), data.getImgLink());
                }
            }
        });

        //常用小程序
        workbenchOftenMiniAppLayout = root.findViewById(R.id.layout_often_mini_app);

        //小程序分组列表
        RecyclerView recyclerView = root.findViewById(R.id.rv_mini_app_group_list);
        recyclerView.addItemDecoration(new MiniAppGroupDivider(getActivity()));
        recyclerView.setAdapter(miniAppGroupListAdapter = new MiniAppGroupListAdapter());

        //先显示加载动画，然后以此触发获取缓存
        swipeRefreshLayout.setRefreshing(true);
        // With the spinner already on, the onStart that follows does not start its own load; the
        // network phase starts from finishOnceCacheTask once both cache loads finish.
        getCacheData();
    }

    /**
     * Runs the cache phase: two cache reads whose success and error callbacks each call
     * finishOnceCacheTask once.
     */
    private void getCacheData() {

        //获取轮播图缓存
        Disposable disposable = WorkbenchManager.getCacheSlideImageList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SlideImage>>() {
                               @Override
                               public void accept(List<SlideImage> slideImageList) throws Exception {
                                   // Replaces whatever the banner showed with the cached slides,
                                   // which getCacheSlideImageList has already sorted by imgSort.
                                   banner.setDatas(slideImageList);
                                   finishOnceCacheTask();
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // A failed cache read still counts as finished, so the network
                                   // phase starts anyway.
                                   finishOnceCacheTask();
                                   Toast.makeText(getActivity(), "获取缓存异常：" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                               }
                           }
                );
        compositeDisposable.add(disposable);

        //获取小程序缓存
        Disposable miniAppGroupDisposable = MiniAppManager.getInstance().getCacheMiniAppGroupList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MiniAppGroupInfo>>() {
                               @Override
                               public void accept(List<MiniAppGroupInfo> miniAppGroupInfoList) throws Exception {


                                   //更新常用区
                                   List<MiniAppInfo> miniAppInfoList = new ArrayList<>(8);
                                   // Gathers across all groups the apps whose isNormal is 1; these
                                   // fill the often-used row.
                                   for (MiniAppGroupInfo groupInfo : miniAppGroupInfoList) {
                                       for (MiniAppInfo app : groupInfo.getMobileAppList()) {
                                           if (app.getIsNormal() == 1) {
                                               miniAppInfoList.add(app);
                                           }
                                       }
                                   }
                                   // The fastjson round trip builds new MiniAppInfo objects, so
                                   // the often-used row does not share instances with the group
                                   // list below.
                                   miniAppInfoList = JSON.parseArray(JSON.toJSONString(miniAppInfoList), MiniAppInfo.class);
                                   workbenchOftenMiniAppLayout.updateMiniAppList(miniAppInfoList);

                                   //分组
                                   miniAppGroupListAdapter.setList(miniAppGroupInfoList);

                                   // The group list counts as the second cache task; the order of
                                   // the two callbacks does not matter.
                                   finishOnceCacheTask();
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   finishOnceCacheTask();
                                   Toast.makeText(getActivity(), "获取缓存异常：" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                               }
                           }
                );
        compositeDisposable.add(miniAppGroupDisposable);
    }

    /**
     * For example, the banner callback raises the count to 1 and the group callback raises it to
     * 2; 2 reaches taskCount, so the counter goes back to 0 and the network phase starts.
     */
    private void finishOnceCacheTask() {
        finishedTaskCount++;

        if (finishedTaskCount >= taskCount) {
            finishedTaskCount = 0;
            refreshData();
        }
    }

    /**
     * Runs the network phase. Both loads report to finishOnceNetworkTask, whether they succeed or
     * fail, so the spinner always gets turned off.
     */
    private void refreshData() {
        //获取轮播图
        Disposable disposable = WorkbenchManager.getNetworkSlideImageList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SlideImage>>() {
                               @Override
                               public void accept(List<SlideImage> slideImageList) throws Exception {
                                   // Network slides replace the cached ones; WorkbenchManager has
                                   // already stored and sorted them.
                                   banner.setDatas(slideImageList);
                                   finishOnceNetworkTask();
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   finishOnceNetworkTask();
                                   Toast.makeText(getActivity(), "更新列表异常：" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                               }
                           }
                );
        compositeDisposable.add(disposable);

        //获取小程序分组列表
        Disposable miniAppGroupDisposable = MiniAppManager.getInstance().getNetworkMiniAppGroupList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MiniAppGroupInfo>>() {
                               @Override
                               public void accept(List<MiniAppGroupInfo> miniAppGroupInfoList) throws Exception {

                                   // sIsHwCheck时只保留名称含“会议”的小程序
                                   if (AppInfo.sIsHwCheck && miniAppGroupInfoList != null) {
                                       // Under sIsHwCheck each group keeps only apps whose name
                                       // contains the given text; null groups and null app lists
                                       // are left as they are.
                                       for (MiniAppGroupInfo groupInfo : miniAppGroupInfoList) {
                                           if (groupInfo != null) {
                                               if (groupInfo.getMobileAppList() != null) {
                                                   List<MiniAppInfo> meetingApps = new ArrayList<>();
                                                   for (MiniAppInfo app : groupInfo.getMobileAppList()) {
                                                       // Null apps and apps with an empty name are dropped,
                                                       // so they never reach contains.
                                                       if (app == null || TextUtils.isEmpty(app.getAppName())) {
                                                           continue;
                                                       }
                                                       if (app.getAppName().contains("会议")) {
                                                           meetingApps.add(app);
                                                       }
                                                   }
                                                   // The filtered list replaces the original even when
                                                   // it is empty, so a group can stay in the list with
                                                   // no apps.
                                                   groupInfo.setMobileAppList(meetingApps);
                                               }
                                           }
                                       }
                                   }

                                   //更新常用区
                                   List<MiniAppInfo> miniAppInfoList = new ArrayList<>(8);
                                   // Builds the often-used row from the same filtered groups, so
                                   // under sIsHwCheck it only holds apps that passed the filter.
                                   for (MiniAppGroupInfo groupInfo : miniAppGroupInfoList) {
                                       for (MiniAppInfo app : groupInfo.getMobileAppList()) {
                                           if (app.getIsNormal() == 1) {
                                               miniAppInfoList.add(app);
                                           }
                                       }
                                   }
                                   // Same copy step as in the cache phase, giving the row its own
                                   // MiniAppInfo objects.
                                   miniAppInfoList = JSON.parseArray(JSON.toJSONString(miniAppInfoList), MiniAppInfo.class);
                                   workbenchOftenMiniAppLayout.updateMiniAppList(miniAppInfoList);

                                   //分组
                                   miniAppGroupListAdapter.setList(miniAppGroupInfoList);

                                   // Second network task; with the banner load this brings the
                                   // counter to taskCount.
                                   finishOnceNetworkTask();
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                finishOnceNetworkTask();
                                Toast.makeText(getActivity(), "更新列表异常：" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                );
        compositeDisposable.add(miniAppGroupDisposable);
    }

    /**
     * For example, after both network loads the counter reaches 2, goes back to 0, and the spinner
     * stops. A pull-to-refresh run ends the same way.
     */
    private void finishOnceNetworkTask() {
        finishedTaskCount++;

        if (finishedTaskCount >= taskCount) {
            finishedTaskCount = 0;
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * A second tap on this bottom tab does nothing.
     */
    @Override
    public void onBottomTabReClick() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes again on full destruction; disposing an already disposed container has no
        // effect in RxJava.
        compositeDisposable.dispose();
    }

    /**
     * 常用应用的分组列表发生变化，更新常用区应用列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOftenMiniAppChange(ModifyOftenMiniAppEvent message) {
        // Rebuilds only the often-used row from the cached groups. It does not touch
        // finishedTaskCount, the banner or the group list, so it cannot set off either phase.
        compositeDisposable.add(MiniAppManager.getInstance().getCacheMiniAppGroupList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MiniAppGroupInfo>>() {
                               @Override
                               public void accept(List<MiniAppGroupInfo> miniAppGroupInfoList) throws Exception {
                                   //更新常用区
                                   List<MiniAppInfo> miniAppInfoList = new ArrayList<>(8);
                                   for (MiniAppGroupInfo groupInfo : miniAppGroupInfoList) {
                                       for (MiniAppInfo app : groupInfo.getMobileAppList()) {
                                           if (app.getIsNormal() == 1) {
                                               miniAppInfoList.add(app);
                                           }
                                       }
                                   }
                                   // Same selection and copy as the cache and network phases,
                                   // applied to the current cache.
                                   miniAppInfoList = JSON.parseArray(JSON.toJSONString(miniAppInfoList), MiniAppInfo.class);
                                   workbenchOftenMiniAppLayout.updateMiniAppList(miniAppInfoList);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   Toast.makeText(getActivity(), "获取缓存异常：" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                               }
                           }
                ));
    }

}
