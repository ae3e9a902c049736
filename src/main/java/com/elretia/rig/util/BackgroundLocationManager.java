/*
 * Keeps a repeating location fix running on a main-looper handler while location tasks registered
 * by mini apps exist in the database, and sends each fix through LocusUtil. updateLocationTask
 * reloads the tasks, picks the shortest interval, builds a LocusUtil carrying the current user
 * token and starts the loop. locate requests one fix and reschedules itself. report records the
 * point and, only after that succeeds, pushes it to every registered app. The task list and
 * LocusUtil are shared state replaced on each update, so a changed task set or token only takes
 * effect after updateLocationTask runs again.
 */
package com.elretia.rig.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.britevel.elretia.locus_lib.callback.LocusCallback;
import com.britevel.elretia.locus_lib.model.AppList;
import com.britevel.elretia.locus_lib.util.LocusUtil;
import com.elretia.commonlib.Listener;
import com.elretia.commonlib.LocationManager;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.bean.database.MiniAppRegisterTask;
import com.elretia.rig.database.DbManager;
import com.elretia.rig.database.dao.MiniAppRegisterTaskDao;
import com.elretia.rig.module.login.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description：后台定位：按小程序注册的定位任务（interval 为秒）定时定位，轨迹经 LocusUtil 推送给这些应用
 */
public class BackgroundLocationManager {
    private static final String TAG = "BackgroundLocation";
    /**
     * Used for any task whose interval is null, zero or negative.
     */
    public static final long DEFAULT_INTERVAL_SECONDS = 60;
    private static BackgroundLocationManager instance;
    /**
     * All runs are posted to this main-looper handler, so scheduling in locate and cancelling in
     * updateLocationTask work on one queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared Runnable, so removeCallbacks can cancel whatever run is pending.
     */
    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            locate();
        }
    };
    private List<MiniAppRegisterTask> tasks = new ArrayList<>();
    /**
     * Delay between runs in milliseconds, set from the smallest task interval.
     */
    private long intervalMillis;
    private LocusUtil locusUtil;

    public static synchronized BackgroundLocationManager getInstance() {
        if (instance == null) {
            instance = new BackgroundLocationManager();
        }
        return instance;
    }

    /**
     * 重新读取定位任务：没有任务时停止，否则按最短的间隔定位
     */
    public void updateLocationTask() {
        // Cancels any pending run first, so repeated updates never leave two loops posting side by
        // side.
        handler.removeCallbacks(locateTask);
        tasks = DbManager.getInstance().getDaoSession().getMiniAppRegisterTaskDao().queryBuilder()
                .where(MiniAppRegisterTaskDao.Properties.TaskTypeCode.eq(MiniAppRegisterTask.TASK_TYPE_CODE_LOCATION))
                .list();
        // With no tasks nothing is reposted, so the loop stops. Clearing locusUtil also makes a
        // fix still in flight return early in report.
        if (tasks.isEmpty()) {
            locusUtil = null;
            return;
        }
        // Example: intervals of 30, null and 120 seconds are taken as 30, 60 and 120, so the loop
        // runs every 30 seconds, which is 30000 ms.
        long seconds = Long.MAX_VALUE;
        for (MiniAppRegisterTask task : tasks) {
            Long interval = task.getInterval();
            seconds = Math.min(seconds, interval == null || interval <= 0 ? DEFAULT_INTERVAL_SECONDS : interval);
        }
        intervalMillis = seconds * 1000;
        HashMap<String, String> headers = new HashMap<>();
        // The token is read once and fixed in these headers, so a later token only reaches
        // LocusUtil after the next update.
        headers.put("Authorization", "Bearer " + LoginManager.getInstance().getCurrentUserToken());
        locusUtil = new LocusUtil.Builder()
                .setLocusUrl(NetworkUtil.getInstance().getBaseUrl() + "/locus/push")
                .setHeaders(headers)
                .build();
        // Posted without delay, so the first fix is requested right away.
        handler.post(locateTask);
    }

    private void locate() {
        LocationManager locationManager = LocationManager.getInstance(BaseApplication.getInstance());
        locationManager.startLocation(new Listener<AMapLocation, String>() {
            @Override
            public void onSuccess(AMapLocation location) {
                report(location);
            }

            @Override
            public void onFail(String message) {
                Log.e(TAG, "后台定位失败：" + message);
            }
        });
        // The next run is scheduled right after requesting a fix, without waiting for its result.
        // The period therefore does not stretch by the time a fix takes, and a failed fix does not
        // stop the loop.
        handler.postDelayed(locateTask, intervalMillis);
    }

    private void report(AMapLocation location) {
        // The field is read once, so this report and its callbacks keep one instance even if
        // updateLocationTask replaces or clears it in the meantime.
        final LocusUtil util = locusUtil;
        if (util == null) {
            return;
        }
        List<AppList> apps = new ArrayList<>();
        for (MiniAppRegisterTask task : tasks) {
            AppList app = new AppList();
            app.setAppId(task.getAppId());
            app.setAppProductCode(task.getAppProductCode());
            app.setAppTenantCode(task.getAppTenantCode());
            // Every registered app gets the same weight of 1.
            app.setWeight(1);
            apps.add(app);
        }
        // The push to the apps runs only after locusTrack reports success. An exception thrown by
        // addLocusPushByApps itself is caught and logged in the same way as its error callback.
        util.locusTrack(location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getTime(),
                String.valueOf(LoginManager.getInstance().getCurrentUsername()), DeviceIdUtil.getDeviceId(), new LocusCallback() {
                    @Override
                    public void success() {
                        try {
                            util.addLocusPushByApps(apps, new LocusCallback() {
                                @Override
                                public void success() {
                                }

                                @Override
                                public void error(Exception e) {
                                    Log.e(TAG, "轨迹推送失败：" + e.getMessage());
                                }
                            });
                        } catch (Exception e) {
                            Log.e(TAG, "轨迹推送失败：" + e.getMessage());
                        }
                    }

                    @Override
                    public void error(Exception e) {
                        Log.e(TAG, "轨迹记录失败：" + e.getMessage());
                    }
                });
    }
}
