/*
 * Shared singleton that runs background work on a cached thread pool, which reuses idle threads
 * and adds new ones as needed, or posts work to the main looper.
 */
package cn.com.britevel.commonlib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程与主线程任务
 */
public class ThreadTask {
    private static final ThreadTask INSTANCE = new ThreadTask();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ThreadTask getInstance() {
        return INSTANCE;
    }

    public void executorThread(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * priority：线程优先级（1 最低，10 最高）
     */
    public void executorThread(Runnable runnable, int priority) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Clamps the requested priority into 1..10 before the task runs; for example 15
                // becomes 10 and 0 becomes 1.
                Thread.currentThread().setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
                runnable.run();
            }
        });
    }

    public void executorOnUIThread(Runnable runnable) {
        // Posting always queues the runnable behind pending main-thread messages, even when this
        // is called from the main thread.
        mainHandler.post(runnable);
    }
}
