/*
 * Keeps the Application passed to init and tracks activities through lifecycle callbacks. Each
 * created activity is appended to a list and removed again when destroyed, and the most recently
 * created or resumed one is held weakly as the top activity. Calling init with a different
 * Application moves the callbacks to it and clears the list.
 */
package cn.com.britevel.commonlib.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 公共库初始化：持有 Application，记录打开的 Activity（按创建顺序）与前台 Activity
 */
public class Utils {
    /**
     * A weak reference, so the top activity can be collected once it is gone; it is not cleared
     * when that activity is destroyed.
     */
    static WeakReference<Activity> sTopActivityWeakRef;
    /**
     * Holds strong references in creation order; only onActivityDestroyed removes them.
     */
    static List<Activity> sActivityList = new LinkedList<>();
    private static Application sApplication;

    private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            sActivityList.add(activity);
            sTopActivityWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            sTopActivityWeakRef = new WeakReference<>(activity);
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

        @Override
        public void onActivityDestroyed(Activity activity) {
            sActivityList.remove(activity);
        }
    };

    public static void init(Application app) {
        // Calling init again with the same Application does nothing, so the callbacks are never
        // registered twice on it.
        if (sApplication == app) {
            return;
        }
        if (sApplication != null) {
            sApplication.unregisterActivityLifecycleCallbacks(CALLBACKS);
        }
        sApplication = app;
        sActivityList.clear();
        sApplication.registerActivityLifecycleCallbacks(CALLBACKS);
    }

    public static Application getApp() {
        return sApplication;
    }
}
