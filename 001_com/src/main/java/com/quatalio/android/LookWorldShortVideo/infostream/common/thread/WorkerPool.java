package com.quatalio.android.LookWorldShortVideo.infostream.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed number of threads that run Workers in order of submission. removeAll drops the
 * waiting ones; interrupt also stops the running ones.
 */
public class WorkerPool {

    private final ThreadPoolExecutor mExecutor;

    public WorkerPool(int threads) {
        mExecutor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> {
                    Thread thread = new Thread(r, "SmartInfoWorker");
                    thread.setDaemon(true);
                    return thread;
                });
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public Future<?> execute(Worker worker) {
        return mExecutor.submit(worker);
    }

    public void removeAll() {
        mExecutor.getQueue().clear();
    }

    public void interrupt() {
        ((ExecutorService) mExecutor).shutdownNow();
    }
}
