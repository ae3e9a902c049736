/*
 * Application subclass that runs at process start. It stores itself in a static field for global
 * access, installs crash handling, starts the push and mini-program SDKs, and prepares Bluetooth
 * printing. It also tracks every live Activity through lifecycle callbacks so closeAllActivity can
 * finish them all. Code calling getInstance depends on onCreate having already run.
 */
package com.elretia.rig.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elretia.bluetoothprinter.BluetoothPrintActivity;
import com.elretia.mynativeimpl.MyNativeImpl;
import com.elretia.rig.module.miniapp.MiniAppManager;
import com.elretia.rig.module.push.DemoIntentService;
import com.elretia.rig.util.LogManager;
import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：应用入口，持有全局 Context 并记录打开的 Activity
 */
public class BaseApplication extends Application {
    /** Bugly 的 App ID：占位值，需换成 Bugly 为本应用登记的值 */
    private static final String BUGLY_APP_ID = "rig-bugly";
    /**
     * Set in onCreate and never cleared, so it is null before then.
     */
    private static BaseApplication instance;
    private final List<Activity> activityList = new ArrayList<>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so the SDK setup below, and anything it triggers, can already reach the
        // instance.
        instance = this;
        // Installed before any SDK starts, so a crash during their setup still reaches this
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new LogManager.CrashHandler(this));
        CrashReport.initCrashReport(this, BUGLY_APP_ID, false);
        PushManager.getInstance().initialize(this);
        PushManager.getInstance().registerPushIntentService(this, DemoIntentService.class);
        // The native module is registered under its simple class name before the SDK initialises,
        // so mini programs can look it up by that name.
        DCUniMPSDK.getInstance().registerUniModule(MyNativeImpl.class.getSimpleName(), MyNativeImpl.class);
        DCUniMPSDK.getInstance().initialize(this, new IDCUniMPPreInitCallback() {
            @Override
            public void onInitFinished(boolean isSuccess) {
                // The success flag is passed on unchanged; onCreate does not wait for this
                // callback.
                MiniAppManager.getInstance().onUniAppInitFinished(isSuccess);
            }
        });
        BluetoothPrintActivity.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Added on creation and removed on destruction, so the list holds every Activity
                // not yet destroyed, in creation order.
                activityList.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * 关闭所有打开的 Activity
     */
    public void closeAllActivity() {
        // Iterates over a copy, because finishing an Activity can lead to onActivityDestroyed
        // removing entries from activityList.
        for (Activity activity : new ArrayList<>(activityList)) {
            // Activities that are already finishing are skipped, so finish is never requested
            // twice for them.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once, so the list is empty even before the destroy callbacks arrive.
        activityList.clear();
    }
}
