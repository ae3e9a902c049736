/*
 * Fetches the latest version record, downloads its package file and starts installation.
 * getLastVersionInfo wraps a blocking network call in an Observable, so the subscriber chooses the
 * thread. downloadApp forwards callbacks to one static listener, which the UI sets before starting
 * and swaps on recreation. On success the file goes to install, which picks a launch path by API
 * level. On O and later without install permission, it goes through AppInstallActivity.
 */
package com.elretia.rig.module.appinfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.elretia.commonlib.DownloadUtil;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.bean.RxJavaResult;
import com.elretia.rig.bean.VersionInfo;
import com.elretia.rig.util.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;

public class AppVersionUtil {
    /**
     * A single shared slot: the last setter wins, and success or failure clears it so a finished
     * download stops calling the UI.
     */
    private static DownloadUtil.DownloadListener downloadListener;

    public static Observable<RxJavaResult<VersionInfo, String>> getLastVersionInfo(String token) {
        if (TextUtils.isEmpty(token)) {
            // A missing token fails at once, with no network request.
            return Observable.just(new RxJavaResult<VersionInfo, String>(false, null, "token为空"));
        }
        // just only holds the token; the request runs inside map, on whatever scheduler the
        // subscriber applies.
        return Observable.just(token)
                .map(new Function<String, RxJavaResult<VersionInfo, String>>() {
                    @Override
                    public RxJavaResult<VersionInfo, String> apply(String tokenStr) throws Exception {
                        String appPackageName = BaseApplication.getInstance().getPackageName();
                        String mobileVersionName = Build.VERSION.RELEASE;
                        BaseNetworkResponse<VersionInfo, String> response =
                                NetworkUtil.getInstance().getAppVersionInfo(appPackageName, mobileVersionName, tokenStr);
                        if (!response.isSuccess()) {
                            return new RxJavaResult<>(false, null, response.getErrorMsg());
                        }
                        return new RxJavaResult<VersionInfo, String>(true, response.getData(), null);
                    }
                });
    }

    public static void downloadApp(VersionInfo versionInfo) {
        final Context context = BaseApplication.getInstance();
        // Thrown synchronously on the caller's thread, before any request starts.
        if (versionInfo == null || TextUtils.isEmpty(versionInfo.getUrl())) {
            throw new IllegalArgumentException("缺少参数");
        }
        // The file name comes from the server record, so it is checked to stay inside the app's
        // external downloads directory.
        final File targetFile = resolveDownloadFile(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                versionInfo.getAppFileName());
        NetworkUtil.getInstance().downloadAppFile(versionInfo.getUrl(), targetFile, versionInfo.getPackageName(),
                new DownloadUtil.DownloadListener() {
                    @Override
                    public void success(DownloadUtil.DownloadTask task) {
                        // The UI listener runs first and is then cleared. install still runs when
                        // no listener is set.
                        if (downloadListener != null) {
                            downloadListener.success(task);
                            downloadListener = null;
                        }
                        install(context, targetFile);
                    }

                    @Override
                    public void progress(DownloadUtil.DownloadTask task, long totalDownloaded, long total) {
                        if (downloadListener != null) {
                            downloadListener.progress(task, totalDownloaded, total);
                        }
                    }

                    @Override
                    public void fail(DownloadUtil.DownloadTask task, Throwable e) {
                        if (downloadListener != null) {
                            downloadListener.fail(task, e);
                            downloadListener = null;
                        }
                    }
                });
    }

    /**
     * Resolves fileName against dir and throws if its canonical path leaves dir. With dir /d,
     * a.apk gives /d/a.apk and passes, while ../x.apk gives /x.apk and throws. The trailing
     * separator stops a sibling such as /dx from counting as inside /d. A null dir falls back to
     * the working directory.
     */
    private static File resolveDownloadFile(File dir, String fileName) {
        File file = new File(dir, fileName);
        try {
            String basePath = (dir != null ? dir : new File("")).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new IllegalArgumentException("参数错误");
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("参数错误", e);
        }
        return file;
    }

    public static void setDownloadListener(DownloadUtil.DownloadListener downloadListener) {
        AppVersionUtil.downloadListener = downloadListener;
    }

    public static void removeDownloadListener() {
        AppVersionUtil.downloadListener = null;
    }

    public static void install(Context context, File file) {
        // API 26 and later also need the install permission, 24 and 25 need a content Uri, and
        // older levels take a file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startInstallO(context, file);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startInstallN(context, file);
        } else {
            startInstall(context, file);
        }
    }

    //直接安装
    private static void startInstall(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //由于没有在Activity环境下启动Activity,设置下面的标签
        intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //适配安卓7(N)及Android 8 以下
    private static void startInstallN(Context context, File file) {
        // The authority is the package name plus .provider. getUriForFile throws for a file
        // outside that provider's configured paths.
        Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    //安卓8
    private static void startInstallO(Context context, File file) {
        //先获取是否有安装未知来源应用的权限
        boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
        if (haveInstallPermission) {
            // 有权限，开始安装应用程序
            startInstallN(context, file);
        } else {
            // 跳转到设置开启：允许安装此来源应用的界面获取安装权限
            //上下文不是activity的，需要设置标签
            Intent intent = new Intent(context, AppInstallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(AppInstallActivity.KEY_FILE_ABSOLUTE_PATH, file.getAbsolutePath());
            context.startActivity(intent);
        }
    }
}
