/*
 * Eagerly created singleton that passes each Worker from AppActivePresenter to a single shared
 * WorkerPool built with the argument 1.
 */
package com.pritevik.navi.keyguard.appactive;

import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;

public class AppActiveWorkerQueue {

    private static AppActiveWorkerQueue instance = new AppActiveWorkerQueue();
    private WorkerPool workerPool;

    private AppActiveWorkerQueue() {
        workerPool = new WorkerPool(1);
    }

    public static AppActiveWorkerQueue getInstance() {
        return instance;
    }

    public void execute(Worker worker) {
        workerPool.execute(worker);
    }

}
