package com.smart.app.jijia.novel.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A fixed number of worker threads running BackgroundTasks in the order they are submitted.
 */
public class TaskPool {
    private final ExecutorService executor;

    public TaskPool(int threads) {
        executor = Executors.newFixedThreadPool(threads);
    }

    public Future<?> submit(BackgroundTask task) {
        return executor.submit(task);
    }

    public void shutdown() {
        executor.shutdown();
    }
}
