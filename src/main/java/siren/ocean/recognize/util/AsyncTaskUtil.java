/*
 * Runs background tasks one at a time on a single shared worker thread, reached through a lazily
 * created singleton; doTask ignores null runnables.
 */
package siren.ocean.recognize.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncTaskUtil {

    public static ThreadPoolExecutor mPoolExecutor = null;

    private AsyncTaskUtil() {
        // Creating any instance replaces the static pool: one thread, up to 1000 waiting tasks,
        // and when that queue is full the oldest waiting task is dropped to make room.
        mPoolExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1000),
                Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public void doTask(Runnable runnable) {
        if (null == mPoolExecutor) {
            new AsyncTaskUtil();
        }
        if (mPoolExecutor != null && runnable != null) {
            mPoolExecutor.execute(runnable);
        }
    }

    private static class SingletonHolder {

        private static AsyncTaskUtil sInstance = new AsyncTaskUtil();
    }

    public static AsyncTaskUtil getInstance() {
        return SingletonHolder.sInstance;
    }
}
