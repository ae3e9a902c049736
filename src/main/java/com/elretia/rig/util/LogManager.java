/*
 * Writes uncaught-exception stack traces to text files under the app's external files directory,
 * uploads those files later, and sends single user log records to a server. As a
 * Thread.UncaughtExceptionHandler, CrashHandler writes the trace to log/crash in a file named
 * crash_<device id>_<time>_<version>_<user>.txt, then closes all activities and kills the app's
 * processes. uploadCrashLog reads that directory and splits each file name back into its fields to
 * build the upload description. It then deletes the files the server accepted. doUserLog drops
 * records at or above a configured level and uploads each remaining one on a background thread.
 */
package com.elretia.rig.util;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.elretia.commonlib.ProcessUtil;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.facedetect.face.utils.PreferenceUtil;
import com.elretia.rig.AppInfo;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.bean.RxJavaResult;
import com.elretia.rig.bean.UserLogBean;
import com.elretia.rig.bean.database.LoginInfo;
import com.elretia.rig.bean.network.LogData;
import com.elretia.rig.bean.network.LogFileDesc;
import com.elretia.rig.module.login.LoginManager;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class LogManager {
 
    /**
     * Keeps the Application only to find the crash directory and to kill the processes; the file
     * name and the activity shutdown use BaseApplication.getInstance() instead.
     */
    public static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private Application application;

        public CrashHandler(Application application) {
            this.application = application;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // The throwable is not passed on to any other handler; the process ends through the
            // kill at the end of saveThrowableMessage.
            Log.e(getClass().getSimpleName(), "Thread = " + t.getName() + "\nThrowable = " + e.getMessage());
            String stackTraceInfo = getStackTraceInfo(e);
            Log.e(getClass().getSimpleName(), stackTraceInfo);
            saveThrowableMessage(stackTraceInfo);
        }

        /**
         * 获取异常堆栈信息
         */
        private String getStackTraceInfo(final Throwable throwable) {
            // printStackTrace writes the full trace, causes included, into the StringWriter. If
            // printing throws, the exception is swallowed and an empty string is returned, which
            // saveThrowableMessage treats as nothing to save.
            PrintWriter pw = null;
            StringWriter sw = new StringWriter();
            try {
                pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                return sw.toString();
            } catch (Exception e) {
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }
            return "";
        }


        /**
         * 收集错误信息，写入本地文件
         */
        private void saveThrowableMessage(final String finalResult) {
            // An empty trace returns here, before the activities are closed and the processes
            // killed, so only a non-empty trace leads to the shutdown below.
            if (TextUtils.isEmpty(finalResult)) {
                return;
            }
            // If mkdirs fails, the trace is not written, but the shutdown below still runs.
            File dir = getCrashLogSaveDir(application);
            if (!dir.exists()) {
                if (dir.mkdirs()) {
                    writeStringToFile(finalResult, dir);
                }
            } else {
                writeStringToFile(finalResult, dir);
            }

            //程序结束运行之前退出所有activity，并且结束自身进程

            //关闭所有的Activity 并非关闭进程
            BaseApplication.getInstance().closeAllActivity();
            //结束自身进程
            new ProcessUtil().killAllProcess(application);
        }

        /**
         * Copies the trace into a new file in dir through a 1024-byte buffer, using the platform
         * default charset. Any I/O error is printed and swallowed, so the caller still reaches the
         * shutdown.
         */
        private void writeStringToFile(String finalResult, File dir) {
            String fileFullName = generateLogFileName();
            FileOutputStream targetFileOutputStream = null;
            try {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(finalResult.getBytes());
                File targetFullFile = new File(dir, fileFullName);
                targetFileOutputStream = new FileOutputStream(targetFullFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    targetFileOutputStream.write(buffer, 0, len);
                }
                targetFileOutputStream.flush();
                Log.e("程序出异常了", "写入本地文件成功：" + dir.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (targetFileOutputStream != null) {
                    try {
                        targetFileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Builds the underscore-separated name that uploadCrashLog splits again: field 1 is the
         * device id, field 2 the time, field 3 the version name, and field 4 onward the user name.
         */
        private String generateLogFileName() {
            // This pattern must match the parse in uploadCrashLog. It contains no underscore, so
            // the time stays in one field.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            BaseApplication application = BaseApplication.getInstance();
            // This fallback, and the user-name fallback below, keep all five fields present when
            // the package lookup fails or no user is logged in, so uploadCrashLog does not delete
            // the file for having too few fields.
            String versionName = "versionName";
            try {
                versionName = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            String username = "userName";
            LoginInfo info = LoginManager.getInstance().getLoginInfo();
            if (info != null && !TextUtils.isEmpty(info.getUsername())) {
                username = info.getUsername();
            }
            return String.format("crash_%s_%s_%s_%s.txt", DeviceIdUtil.getDeviceId(), timeStamp, versionName, username);
        }

    }
 

    /**
     * Returns success true with the list of uploaded files; a missing token, or an absent or empty
     * directory, gives success false with a message and no list. No scheduler is set here, so the
     * file reads and the upload calls, which return their response directly, run on the thread the
     * caller subscribes on.
     */
    public static Observable<RxJavaResult<List<File>, String>> uploadCrashLog() {
        return Observable.just("")
                .map(new Function<String, RxJavaResult<List<File>, String>>() {
                    @Override
                    public RxJavaResult<List<File>, String> apply(String s) throws Exception {
                        BaseApplication application = BaseApplication.getInstance();
                        String currentUserToken = LoginManager.getInstance().getCurrentUserToken();
                        if (TextUtils.isEmpty(currentUserToken)) {
                            Log.i("LogManager", "缺少token，无法上传日志文件");
                            return new RxJavaResult<List<File>, String>(false, null, "缺少token，无法上传日志文件");
                        }
                        File dir = getCrashLogSaveDir(application);
                        if (!dir.exists() || !dir.isDirectory() || dir.listFiles().length < 1) {
                            return new RxJavaResult<List<File>, String>(false, null, "没有需要上传的日志文件");
                        }
                        List<File> files = Arrays.asList(dir.listFiles());
                        List<File> completedFiles = new ArrayList<>();
                        for (File file : files) {
                            if (file == null || !file.exists() || !file.isFile()) {
                                continue;
                            }
                            // 文件名格式：crash_设备id_时间_版本号_用户名.txt
                            String[] fileSplit = file.getName().substring(0, file.getName().lastIndexOf(".")).split("_");
                            // A name with fewer than five fields does not follow the crash format,
                            // so the file is deleted without being uploaded.
                            if (fileSplit.length < 5) {
                                file.delete();
                                continue;
                            }
                            LogFileDesc logFileDesc = new LogFileDesc();
                            String packageName = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).packageName;
                            logFileDesc.setPackageName(packageName);
                            logFileDesc.setAppVersion(fileSplit[3]);
                            logFileDesc.setAppName(application.getResources().getString(R.string.app_name));
                            logFileDesc.setSystemType(LogData.SYSTEM_TYPE_ANDROID);
                            logFileDesc.setDeviceId(fileSplit[1]);
                            logFileDesc.setLogType("crash");
                            // Throws ParseException if the time field does not match the pattern.
                            // Any exception thrown in this map reaches the subscriber as an error
                            // and ends the whole batch.
                            logFileDesc.setLogCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fileSplit[2]).getTime());
                            // Rejoins field 4 onward with underscores, so a user name that
                            // contains underscores comes back whole: in the example above, a and b
                            // give a_b.
                            logFileDesc.setUsername(TextUtils.join("_", Arrays.copyOfRange(fileSplit, 4, fileSplit.length)));
                            BaseNetworkResponse<String, String> response = NetworkUtil.getInstance().uploadLogFile(currentUserToken, file, logFileDesc);
                            // A failed upload leaves the file in place, so the next call sends it
                            // again.
                            if (response.isSuccess()) {
                                completedFiles.add(file);
                            }
                        }
                        // Deletion waits until every file has been tried; if the loop throws, this
                        // step is not reached and files uploaded earlier stay on disk.
                        for (File file : completedFiles) {
                            if (file != null && file.exists()) {
                                file.delete();//删除已经上传成功的文件
                            }
                        }
                        // Success is true even when the list is empty, for example when every
                        // upload failed.
                        return new RxJavaResult<>(true, completedFiles, null);
                    }
                });
    }

    /**
     * Gives <external files dir>/log/crash. CrashHandler writes here and uploadCrashLog reads
     * here, so both depend on this one method.
     */
    private static File getCrashLogSaveDir(Application application) {
        File logFileDir = new File(application.getExternalFilesDir(null), "log");
        return new File(logFileDir, "crash");
    }
    private static File getOtherLogSaveDir(Application application) {
        File logFileDir = new File(application.getExternalFilesDir(null), "log");
        return new File(logFileDir, "other");
    }

    /**
     * Device model, OS release and app version are cached for the life of the process after the
     * first successful lookup; a value still empty after a failure is looked up again on the next
     * call.
     */
    private static String sMode = "";
    private static String sOSVersion = "";
    private static String sAppVersion = "";
    /**
     * Sends a record only when level is below the threshold. A missing config or a configured
     * level of 0 gives a threshold of 100, so level 99 is sent and level 100 is dropped. The
     * record is built on the calling thread and uploaded on the io scheduler.
     */
    public static void doUserLog(int level,String logType,long happenTime,String logContent) {

        // 未配置日志等级时默认为100
        int logLevel = 100;
        if (AppInfo.sAppConfig != null && AppInfo.sAppConfig.getLogLevel() != 0) {
            logLevel = AppInfo.sAppConfig.getLogLevel();
        }
        if (level >= logLevel) {
            Log.e("doUserLog","stop " + logLevel);
            return;
        }
        LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
        // Used when no user is logged in.
        String username="unKnow";
        if(loginInfo != null && !TextUtils.isEmpty(loginInfo.getUsername()))
            username = loginInfo.getUsername();
        // A failure in these lookups is swallowed, and the record is still sent with whichever
        // fields stayed empty.
        try {
            if (TextUtils.isEmpty(sMode)) {
                // URL-encoded, so a model with a space, such as A B, is sent as A+B.
                sMode = urlEncode(Build.MODEL);
            }
            if (TextUtils.isEmpty(sOSVersion)) {
                sOSVersion = urlEncode(Build.VERSION.RELEASE);
            }
            if (TextUtils.isEmpty(sAppVersion)) {
                sAppVersion = BaseApplication.getInstance().getPackageManager().getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).versionName;
            }
        } catch (Exception exception) {
        }
        String id = DeviceIdUtil.getDeviceId();

        List<LogData> datas = new ArrayList<>();
        // Model and OS version go into the record as one JSON string, not as separate LogData
        // fields.
        UserLogBean userLogBean = new UserLogBean();
        userLogBean.setModel(sMode);
        userLogBean.setOsVersion(sOSVersion);
        datas.add(new LogData("YOUR_LOG_APP_ID","基座日志",LogData.SOURCE_TYPE_MINI,username,LogData.SYSTEM_TYPE_ANDROID,sAppVersion,sAppVersion,id,logType,logContent,happenTime,new Gson().toJson(userLogBean)));
        Log.e("doUserLog",new Gson().toJson(datas));
        // The upload runs on the io scheduler and its result or error is handled on the main thread. No
        // disposable is kept, so the caller cannot cancel it.
        Observable.just(datas)
                .map(new Function<List<LogData>, BaseNetworkResponse<String, String>>() {
                    @Override
                    public BaseNetworkResponse<String, String> apply(List<LogData> logData) throws Exception {
                        // The token is read when the upload runs, not when doUserLog was called.
                        return NetworkUtil.getInstance().uploadLogData(LoginManager.getInstance().getCurrentUserToken(), logData);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseNetworkResponse<String, String>>() {
                    @Override
                    public void accept(BaseNetworkResponse<String, String> uploadLogResponse) throws Exception {
                            if (uploadLogResponse != null && uploadLogResponse.isSuccess()) {
                                Log.e("doUserLog","success " + new Gson().toJson(uploadLogResponse));
                                // Only a successfully uploaded loginError record clears the stored
                                // preference log info; if the upload fails, that info is kept.
                                if ("loginError".equals(logType)) {
                                    PreferenceUtil.clearLogInfo();

                                }
                            } else if (uploadLogResponse != null) {
                                Log.e("doUserLog","fail " + new Gson().toJson(uploadLogResponse));

                            } else {
                                Log.e("doUserLog","fail");
                            }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Upload errors are only logged; the record is neither retried nor stored.
                        Log.e("doUserLog","fail " + throwable.getMessage());
                    }
                });
    }

    /**
     * If encoding throws, the text is returned unchanged.
     */
    private static String urlEncode(String unEncodedText) {
        String encodeUrl = unEncodedText;
        try {
            encodeUrl = URLEncoder.encode(unEncodedText, "utf-8");
        } catch (Exception e) {
        }
        return encodeUrl;
    }
}
