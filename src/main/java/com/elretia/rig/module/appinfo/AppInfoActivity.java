/*
 * Shows the app's version name, a download QR code, the device id and the push client id, and runs
 * the in-app upgrade. The two ids can each be copied by long press. A manual check fetches the
 * latest version off the main thread, compares its version code with the installed one and shows
 * an AppUpdateDialogFragment. Choosing to upgrade shows a DownloadDialogFragment and starts the
 * download through AppVersionUtil. Progress reaches the dialog through the single static listener
 * held by AppVersionUtil: it is set before each download, reattached after restore and cleared on
 * destroy. Dialogs are always found by their class simple name as fragment tag, so callbacks reach
 * whichever instance is currently attached.
 */
package com.elretia.rig.module.appinfo;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.elretia.commonlib.DownloadUtil;
import com.elretia.commonlib.ProcessUtil;
import com.elretia.commonlib.widget.LoadingDialogFragment;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseActivity;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.bean.RxJavaResult;
import com.elretia.rig.bean.VersionInfo;
import com.elretia.rig.module.AgreementActivity;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.util.DeviceIdUtil;
import com.elretia.rig.widget.DownloadDialogFragment;
import com.igexin.sdk.PushManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AppInfoActivity extends BaseActivity {
    /**
     * Intent action that makes init start a download at once, using the VersionInfo JSON passed
     * under KEY_VERSION_INFO.
     */
    public static final String ACTION_UPDATE_APP = "update_app";
    public static final String KEY_VERSION_INFO = "version_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        init();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The fragment manager recreates the dialogs, but their listener fields come back empty.
        // They are reattached here, found by the same class-name tags used when showing them.
        AppUpdateDialogFragment appUpdateDialogFragment = (AppUpdateDialogFragment) getSupportFragmentManager().findFragmentByTag(AppUpdateDialogFragment.class.getSimpleName());
        if (appUpdateDialogFragment != null) {
            appUpdateDialogFragment.setOnAppUpdateListener(new OnAppUpdateListener());
        }
        DownloadDialogFragment downloadDialogFragment = (DownloadDialogFragment) getSupportFragmentManager().findFragmentByTag(DownloadDialogFragment.class.getSimpleName());
        if (downloadDialogFragment != null) {
            // The download itself lives on in AppVersionUtil, so pointing its listener at a new
            // MyDownloadListener lets progress reach the restored dialog.
            AppVersionUtil.setDownloadListener(new MyDownloadListener());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running download from calling into this destroyed activity. On recreation, the
        // new instance's onRestoreInstanceState runs after this and sets the listener again.
        AppVersionUtil.removeDownloadListener();
    }

    private void init() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView mTvVersionName = findViewById(R.id.tv_version_name);
            mTvVersionName.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is only logged, and the version name view keeps its layout
            // text.
            Log.d(this.getClass().getSimpleName(), e.getMessage());
        }

        ImageView downloadQrCodeIv = findViewById(R.id.iv_download_qr_code);
        Glide.with(this).load(R.drawable.ic_app_download_qr_code_prt).into(downloadQrCodeIv);

        String deviceId = DeviceIdUtil.getDeviceId();
        TextView deviceIdTv = findViewById(R.id.tv_device_id);
        // A null id shows as empty text, so a long press then copies an empty string.
        deviceIdTv.setText(deviceId == null ? "" : deviceId);
        deviceIdTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Reads the view's text rather than the captured value, so what is copied is
                // exactly what is shown.
                String deviceId = ((TextView) v).getText().toString();
                copyToClipboard("deviceId", deviceId);
                Toast.makeText(AppInfoActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        String clientId = PushManager.getInstance().getClientid(getApplication());
        TextView clientIdTv = findViewById(R.id.tv_client_id);
        clientIdTv.setText(clientId == null ? "" : clientId);
        clientIdTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String clientId = ((TextView) v).getText().toString();
                copyToClipboard("clientId", clientId);
                Toast.makeText(AppInfoActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        findViewById(R.id.vg_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });

        findViewById(R.id.vg_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppInfoActivity.this, AgreementActivity.class);
                startActivity(intent);
            }
        });

        // When launched with ACTION_UPDATE_APP, the activity skips the check and downloads the
        // version passed in. A missing or empty extra does nothing.
        Intent intent = getIntent();
        if (ACTION_UPDATE_APP.equals(intent.getAction())) {
            String versionInfoJson = intent.getStringExtra(KEY_VERSION_INFO);
            if (!TextUtils.isEmpty(versionInfoJson)) {
                VersionInfo lastVersionInfo = JSON.parseObject(versionInfoJson, VersionInfo.class);
                updateApp(lastVersionInfo);
            }
        }
    }

    /**
     * Reads the installed version code first. If that fails, the check stops with a toast before
     * any loading dialog appears.
     */
    private void checkVersion() {
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            showToast(e.getMessage());
            return;
        }
        // The loading dialog is shown under a tag so the result callback can find and dismiss it
        // by that tag.
        LoadingDialogFragment.getInstance()
                .show(getSupportFragmentManager(), LoadingDialogFragment.class.getSimpleName());
        // An empty token yields a failed result without a network call, which becomes an error
        // toast here. The request runs on the io scheduler and the result is handled on the main
        // thread, where fragment transactions are allowed.
        AppVersionUtil.getLastVersionInfo(LoginManager.getInstance().getCurrentUserToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<VersionInfo, String>>() {
                    @Override
                    public void accept(RxJavaResult<VersionInfo, String> result) throws Exception {
                        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager()
                                .findFragmentByTag(LoadingDialogFragment.class.getSimpleName());
                        if (loadingDialogFragment != null) {
                            loadingDialogFragment.dismiss();
                        }
                        if (!result.isSuccess()) {
                            showToast(result.getErrorMsg());
                            return;
                        }
                        VersionInfo versionInfo = result.getData();
                        // A null record, or a remote code not greater than the installed one,
                        // counts as up to date. For example, installed 12 with remote 12 shows the
                        // toast, while remote 13 opens the dialog.
                        if (versionInfo == null || versionInfo.getVersionCode() <= versionCode) {
                            showToast("已是最新版本");
                            return;
                        }
                        // Whether the dialog can be dismissed depends on the version's force flag,
                        // not on this source value.
                        AppUpdateDialogFragment dialogFragment = AppUpdateDialogFragment.newInstance(
                                AppUpdateDialogFragment.UPDATE_SRC_VERSION_CHECK, versionInfo);
                        dialogFragment.setOnAppUpdateListener(new OnAppUpdateListener());
                        dialogFragment.show(getSupportFragmentManager(), AppUpdateDialogFragment.class.getSimpleName());
                    }
                });
    }

    private void updateApp(VersionInfo versionInfo) {
        // The progress dialog cannot be cancelled by the user. Each progress callback resets its
        // max and current values in megabytes.
        final DownloadDialogFragment downloadDialogFragment = DownloadDialogFragment.getInstance(100);
        downloadDialogFragment.setCancelable(false);
        downloadDialogFragment.show(getSupportFragmentManager(), DownloadDialogFragment.class.getSimpleName());
        // show commits the fragment transaction asynchronously, so the one-second delay lets
        // callbacks find the dialog by tag. Setting the listener before downloadApp means no early
        // callback is missed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppVersionUtil.setDownloadListener(new MyDownloadListener());
                AppVersionUtil.downloadApp(versionInfo);
            }
        }, 1000L);
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void copyToClipboard(String label, String copyToClipboard) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(label, copyToClipboard);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Bridges download callbacks to whichever DownloadDialogFragment is attached at that moment.
     * Every method tolerates the dialog being absent.
     */
    private class MyDownloadListener implements DownloadUtil.DownloadListener {
        @Override
        public void success(DownloadUtil.DownloadTask task) {
            DownloadDialogFragment downloadDialogFragment = (DownloadDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag(DownloadDialogFragment.class.getSimpleName());
            if (downloadDialogFragment != null) {
                downloadDialogFragment.dismiss();
            }
        }

        @Override
        public void progress(DownloadUtil.DownloadTask task, long progress, long totalProgress) {
            DownloadDialogFragment downloadDialogFragment = (DownloadDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag(DownloadDialogFragment.class.getSimpleName());
            if (downloadDialogFragment != null) {
                // Bytes become megabytes, for example 5,242,880 of 10,485,760 bytes shows as 5.0
                // of 10.0.
                downloadDialogFragment.setMaxProgress(totalProgress / 1024.0 / 1024.0);
                downloadDialogFragment.setProgress(progress / 1024.0 / 1024.0);
            }
        }

        @Override
        public void fail(DownloadUtil.DownloadTask task, Throwable e) {
            DownloadDialogFragment downloadDialogFragment = (DownloadDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag(DownloadDialogFragment.class.getSimpleName());
            if (downloadDialogFragment != null) {
                downloadDialogFragment.dismiss();
            }
            new AlertDialog.Builder(AppInfoActivity.this)
                    .setCancelable(false)
                    .setTitle("下载异常")
                    .setMessage(e.getMessage())
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Routes the update dialog's four choices. Both upgrade paths dismiss and download,
     * remind-later only dismisses, and close-app ends every activity and the process.
     */
    private class OnAppUpdateListener implements AppUpdateDialogFragment.OnAppUpdateListener {
        @Override
        public void onUpgrade(AppUpdateDialogFragment appUpdateDialogFragment,
                              VersionInfo latestVersionInfo) {
            appUpdateDialogFragment.dismiss();
            updateApp(latestVersionInfo);
        }

        @Override
        public void onPromptNextTime(AppUpdateDialogFragment appUpdateDialogFragment,
                                     VersionInfo latestVersionInfo) {
            appUpdateDialogFragment.dismiss();
        }

        @Override
        public void onForceUpgrade(AppUpdateDialogFragment appUpdateDialogFragment, VersionInfo versionInfo) {
            appUpdateDialogFragment.dismiss();
            updateApp(versionInfo);
        }

        @Override
        public void onCloseApp(AppUpdateDialogFragment appUpdateDialogFragment, VersionInfo versionInfo) {
            appUpdateDialogFragment.dismiss();
            // The order is: close activities, then kill processes, then exit the VM.
            BaseApplication.getInstance().closeAllActivity();
            ProcessUtil processUtil = new ProcessUtil();
            processUtil.killAllProcess(AppInfoActivity.this.getApplication());
            System.exit(0);
        }
    }
}
