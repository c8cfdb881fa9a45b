package com.pritevik.storylocker.instantapp.utils;

import com.pritevik.storylocker.thread.InstantAppWorkerPool;
import com.pritevik.storylocker.thread.Worker;

/** Runs the instant-app engine's download and install tasks on their worker pool. */
public class MultipleExecutor {
    public static void executeTask(final Runnable task) {
        InstantAppWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                task.run();
            }
        });
    }
}
