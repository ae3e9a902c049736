/*
 * Thread helpers: a new single-thread executor on each call, and delayed posting to the main
 * thread.
 */
package siren.ocean.recognize.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具
 */
public class ThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Every call creates a separate executor with its own thread. The caller owns it and has to
     * shut it down.
     */
    public static ExecutorService getSingleThreadExecutor() {
        return Executors.newSingleThreadExecutor();
    }

    /**
     * Runs the runnable on the main thread after at least delayMillis.
     */
    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
