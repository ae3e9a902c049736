/*
 * Binds one mini-app tile (icon and name) and runs the sequence a tap on it starts. A tap passes a
 * quick-click guard, then the location, record and camera permission checks in that order, and
 * then branches on the app type. Types 1 and 2 compare the locally recorded version with the
 * listed one and either open or download. Type 3 fetches login info and opens directly, and any
 * other type launches or fetches an external app. Downloads report back through a listener that
 * holds the provider weakly and closes the loading indicator on every outcome. The context is cast
 * to Activity and FragmentActivity, so the provider must be hosted in a FragmentActivity.
 */
package com.elretia.rig.module.workbench;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elretia.commonlib.AppTurnUtil;
import com.elretia.commonlib.CommonUtil;
import com.elretia.commonlib.DownloadUtil;
import com.elretia.commonlib.Listener;
import com.elretia.commonlib.widget.LoadingDialogFragment;
import com.elretia.rig.AppInfo;
import com.elretia.rig.R;
import com.elretia.rig.bean.RxJavaResult;
import com.elretia.rig.bean.database.MiniAppInfo;
import com.elretia.rig.bean.database.MiniAppLoginInfo;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.module.miniapp.MiniAppManager;
import com.elretia.rig.util.NetworkUtil;
import com.elretia.rig.widget.PermissionsUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import siren.ocean.recognize.util.LoadingHelper;

/**
 * 小程序item provider
 */

public class MiniAppProvider extends BaseItemProvider<Object> {
    public static final int VIEW_TYPE_MINI_APP = 17;

    /**
     * Shared by every tile this provider binds; it tells the deferred camera step whether to wait,
     * and each tap rewrites it before use.
     */
    private long delayTime = 0;
    private RequestOptions requestOptions;

    public MiniAppProvider() {
        // Built once and reused for every tile: the loading drawable serves as both placeholder
        // and error image, and the decoded resource is cached on disk.
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_workbench_mini_app_loading)
                .error(R.drawable.ic_workbench_mini_app_loading)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_workbench_mini_app;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data) {
        final MiniAppInfo miniAppInfo = (MiniAppInfo) data;
        LinearLayout llWrapper = helper.itemView.findViewById(R.id.ll_wrapper);
        ImageView ivIcon = helper.itemView.findViewById(R.id.iv_icon);
        TextView tvEmployeeName = helper.itemView.findViewById(R.id.tv_employee_name);

        Glide.with(getContext())
                .load(miniAppInfo.getIcon())
                .apply(requestOptions)
                .into(ivIcon);
        tvEmployeeName.setText(miniAppInfo.getAppName());

        llWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within 1000 ms of the previous one is ignored, so a double tap cannot
                // start two opens.
                if (CommonUtil.isQuickClick(1000)) {
                    return;
                }
                Runnable gpsCallback = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                // Without location permission the tap ends here; the callback handed over has an
                // empty body, so a later grant does not resume the open.
                if (!PermissionsUtils.isGrantLocation((Activity) getContext(), gpsCallback)) {
                    return;
                }

                // Holds the rest of the tap. The record permission check below decides whether it
                // runs at once or is handed over.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        final Runnable openAction = new Runnable() {
                            @Override
                            public void run() {
                                // The flag is raised before dispatch, so it is set for every app
                                // type, native launches included.
                                AppInfo.sOpenMini = true;
                                switch (miniAppInfo.getAppType()) {
                                    case 1:
                                        clickUniApp(miniAppInfo);
                                        break;
                                    case 2:
                                        clickJsApp(miniAppInfo);
                                        break;
                                    case 3:
                                        openOnlineHtml(miniAppInfo);
                                        break;
                                    default:
                                        clickNativeApp(miniAppInfo);
                                }
                            }
                        };
                        final Runnable cameraGrantedAction = new Runnable() {
                            @Override
                            public void run() {
                                // When camera permission is already held the open runs now;
                                // otherwise openAction is handed to the check instead.
                                if (PermissionsUtils.isGrantCamera((Activity) getContext(), openAction)) {
                                    openAction.run();
                                }
                            }
                        };
                        // A positive delayTime means the record check did not pass at once, so the
                        // camera step is posted 600 ms later on the current thread's looper
                        // instead of running inline.
                        if (delayTime > 0) {
                            new Handler().postDelayed(cameraGrantedAction, delayTime);
                        } else {
                            cameraGrantedAction.run();
                        }
                    }
                };
                // The delay is set before the check and cleared only when permission is already
                // held. Example: permission held, delayTime becomes 0 and the camera check runs
                // inline; not held, delayTime stays 600 for any later run of runnable.
                delayTime = 600L;
                if (PermissionsUtils.isGrantRecord((Activity) getContext(), runnable)) {
                    delayTime = 0;
                    runnable.run();
                }
            }

        });
    }

    private void clickUniApp(MiniAppInfo miniAppInfo) {
        // In this mode the file name is replaced with a fixed one before any lookup or download
        // uses it.
        if (CommonUtil.sUniTest) {
            miniAppInfo.setFileName("__UNI__PLACEHOLDER.wgt");
        }
        // Looks up the local record of this app on an IO thread and decides on the main thread. No
        // record and offline shows a toast; no record and online downloads; the same versionId
        // opens; a different versionId opens the old copy when offline and downloads the new one
        // when online.
        MiniAppManager.getInstance().getDownloadMiniAppInfo(miniAppInfo.getAppId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<MiniAppInfo, String>>() {
                    @Override
                    public void accept(RxJavaResult<MiniAppInfo, String> rxJavaResult) throws Exception {
                        if (!rxJavaResult.isSuccess()) {
                            if (!NetworkUtil.getInstance().isConnected()) {
                                showToast("小程序未下载，请联网下载");
                            } else {
                                downloadMiniApp(miniAppInfo);
                            }
                        } else if (rxJavaResult.getData().getVersionId().equals(miniAppInfo.getVersionId())) {
                            openMiniApp(miniAppInfo);
                        } else if (!NetworkUtil.getInstance().isConnected()) {
                            openMiniApp(miniAppInfo);
                        } else {
                            downloadMiniApp(miniAppInfo);
                        }
                    }
                });
    }

    private void clickJsApp(MiniAppInfo miniAppInfo) {
        // Makes the same download-or-open decision as clickUniApp, without the file-name override.
        MiniAppManager.getInstance().getDownloadMiniAppInfo(miniAppInfo.getAppId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<MiniAppInfo, String>>() {
                    @Override
                    public void accept(RxJavaResult<MiniAppInfo, String> rxJavaResult) throws Exception {
                        if (!rxJavaResult.isSuccess()) {
                            if (!NetworkUtil.getInstance().isConnected()) {
                                showToast("小程序未下载，请联网下载");
                            } else {
                                downloadMiniApp(miniAppInfo);
                            }
                        } else if (rxJavaResult.getData().getVersionId().equals(miniAppInfo.getVersionId())) {
                            openMiniApp(miniAppInfo);
                        } else if (!NetworkUtil.getInstance().isConnected()) {
                            openMiniApp(miniAppInfo);
                        } else {
                            downloadMiniApp(miniAppInfo);
                        }
                    }
                });
    }

    private void openMiniApp(final MiniAppInfo miniAppInfo) {
        // The dialog is shown before the request, and both the success and the error consumer
        // dismiss it first, so it closes whatever the outcome.
        final LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.getInstance();
        loadingDialogFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "LoadingDialogFragment");
        MiniAppManager.getInstance().getMiniAppLoginInfo(miniAppInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<MiniAppLoginInfo, String>>() {
                    @Override
                    public void accept(RxJavaResult<MiniAppLoginInfo, String> rxJavaResult) throws Exception {
                        loadingDialogFragment.dismiss();
                        if (!rxJavaResult.isSuccess()) {
                            showToast("获取小程序token异常：" + rxJavaResult.getErrorMsg());
                            return;
                        }
                        MiniAppLoginInfo loginInfo = rxJavaResult.getData();
                        // Opening needs the fetched login info; a failed result only shows a toast
                        // with its error message.
                        MiniAppManager.getInstance().openMiniApp(getContext(), miniAppInfo, loginInfo, MiniAppManager.LAUNCH_FROM_WORKBENCH, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingDialogFragment.dismiss();
                        showToast("获取小程序token异常：" + throwable.getMessage());
                    }
                });
    }

    private void downloadMiniApp(MiniAppInfo miniAppInfo) {
        // Downloading is keyed on versionId, so a missing one stops here before any token lookup
        // or network work.
        if (miniAppInfo == null || TextUtils.isEmpty(miniAppInfo.getVersionId())) {
            showToast("小程序versionId为空");
            return;
        }

        // An empty token means there is no signed-in user to download for, so the user is told to
        // log in again.
        String token = LoginManager.getInstance().getCurrentUserToken();
        if (TextUtils.isEmpty(token)) {
            showToast("登录状态失效，请退出当前账号并重新登录~");
            return;
        }

        // A failure to show the indicator is swallowed so the download still starts.
        try {
            LoadingHelper.getInstance().show((Activity) getContext(), 0, 0);
        } catch (Exception e) {
            // Ignore
        }
        showToast("开始下载" + miniAppInfo.getAppName());
        // The listener keeps only a weak reference to this provider and closes the LoadingHelper
        // indicator when the download or unpacking ends.
        MiniAppManager.getInstance().downloadMiniApp(token, miniAppInfo, new MyDownloadListener(this, miniAppInfo));
    }

    private void openOnlineHtml(MiniAppInfo miniAppInfo) {
        final LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.getInstance();
        loadingDialogFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "LoadingDialogFragment");
        // The delay holds a successful result back 1000 ms, so on success the dialog stays up at
        // least that long before the app opens; error text from the result or the exception is
        // shown as it is.
        MiniAppManager.getInstance().getMiniAppLoginInfo(miniAppInfo)
                .delay(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<MiniAppLoginInfo, String>>() {
                    @Override
                    public void accept(RxJavaResult<MiniAppLoginInfo, String> rxJavaResult) throws Exception {
                        loadingDialogFragment.dismiss();
                        if (!rxJavaResult.isSuccess()) {
                            showToast(rxJavaResult.getErrorMsg());
                            return;
                        }
                        MiniAppLoginInfo loginInfo = rxJavaResult.getData();
                        MiniAppManager.getInstance().openMiniApp(getContext(), miniAppInfo, loginInfo, MiniAppManager.LAUNCH_FROM_WORKBENCH, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingDialogFragment.dismiss();
                        showToast(throwable.getMessage());
                    }
                });
    }

    private void clickNativeApp(MiniAppInfo miniAppInfo) {
        // The package name is needed for both the install check and the launch, so an empty one
        // stops here.
        if (TextUtils.isEmpty(miniAppInfo.getPackageName())) {
            showToast("App的包名为空");
            return;
        }
        AppTurnUtil appTurnUtil = new AppTurnUtil();
        // When the app is absent, its url is opened with ACTION_VIEW and the system picks a
        // handler; an empty url ends with a toast instead.
        if (!appTurnUtil.isAppInstall(getContext(), miniAppInfo.getPackageName())) {//未安装，将打开浏览器下载
            if (TextUtils.isEmpty(miniAppInfo.getUrl())) {
                showToast("App未安装且下载地址为空");
                return;
            }
            Uri uri = Uri.parse(miniAppInfo.getUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        } else {//启动app
            appTurnUtil.openApp(getContext(), miniAppInfo.getPackageName());
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * This must equal the type that MiniAppListAdapter and OftenMiniAppListAdapter return from
     * getItemType, or tiles are never matched to this provider.
     */
    @Override
    public int getItemViewType() {
        return VIEW_TYPE_MINI_APP;
    }

    /*小程序下载监听器*/
    private static class MyDownloadListener implements DownloadUtil.DownloadListener {
        /**
         * The reference is weak so a pending download does not keep the provider alive; once the
         * provider is collected the toast is skipped, but the indicator is still closed.
         */
        private WeakReference<MiniAppProvider> weakReference;
        private MiniAppInfo miniAppInfo;

        public MyDownloadListener(MiniAppProvider miniAppProvider, MiniAppInfo miniAppInfo) {
            weakReference = new WeakReference<MiniAppProvider>(miniAppProvider);
            this.miniAppInfo = miniAppInfo;
        }

        @Override
        public void progress(DownloadUtil.DownloadTask task, long currentSize, long contentSize) {
            // Progress is only logged and never shown to the user.
            Log.i("MiniAppProvider", "id：" + task.getTaskId() + "," +
                    "总大小：" + contentSize
                    + "，当前进度：" + currentSize);
        }

        /**
         * A finished download is unpacked first, and the ready toast appears only when unpacking
         * succeeds.
         */
        @Override
        public void success(DownloadUtil.DownloadTask task) {
            //解压缩
            MiniAppManager.getInstance().releaseMiniApp(miniAppInfo, new Listener<File, String>() {
                @Override
                public void onSuccess(File file) {
                    MiniAppProvider miniAppProvider = weakReference.get();
                    if (miniAppProvider != null) {
                        miniAppProvider.showToast(miniAppInfo.getAppName() + "下载完成，点击可打开");
                    }
                    LoadingHelper.getInstance().close();
                }

                @Override
                public void onFail(String errorMessage) {
                    MiniAppProvider miniAppProvider = weakReference.get();
                    if (miniAppProvider != null) {
                        miniAppProvider.showToast(miniAppInfo.getAppName() + "解压异常：" + errorMessage);
                    }
                    LoadingHelper.getInstance().close();
                }
            });
        }

        @Override
        public void fail(DownloadUtil.DownloadTask task, Throwable throwable) {
            // A download failure shows the exception message and closes the indicator, the same as
            // an unpack failure.
            MiniAppProvider miniAppProvider = weakReference.get();
            if (miniAppProvider != null) {
                miniAppProvider.showToast(miniAppInfo.getAppName() + "下载异常：" + throwable.getMessage());
            }
            LoadingHelper.getInstance().close();
        }
    }
}
