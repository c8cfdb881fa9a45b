/*
 * Process-wide executor of four fixed worker threads, created on the first getInstance call
 * through the holder idiom.
 */
package com.quatalio.app.android.timelyInfo.musiclibrary;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * The thread pool util class
 */
public class ThreadPool {
    private static class ThreadPoolHolder {
        private static final ThreadPool mThreadPool = new ThreadPool();
    }

    public static ThreadPool getInstance() {
        return ThreadPoolHolder.mThreadPool;
    }

    private ExecutorService mExecutorService;

    /**
     * Returns false for a null task or one the executor rejects; extra tasks wait in the pool's
     * unbounded queue until a thread is free.
     */
    public boolean start(Runnable task) {
        if (task == null) {
            return false;
        }
        try {
            mExecutorService.execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }

    private ThreadPool() {
        // 最多启动4个线程
        mExecutorService = Executors.newFixedThreadPool(4);
    }
}
