/*
 * Runs image-loading workers on two static pools shared by all callers, built with sizes 1 and 2
 * for serial and parallel posts. cancelAll clears both through removeAll, starting with the
 * parallel pool.
 */
package com.pritevik.navi.keyguard.picturepage.imageloader;

import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;

public class ImageLoadExecutor {

    private static WorkerPool serialPool = new WorkerPool(1);
    private static WorkerPool parallelPool = new WorkerPool(2);

    public static void postSerial(Worker worker) {
        serialPool.execute(worker);
    }

    public static void postParallel(Worker worker) {
        parallelPool.execute(worker);
    }

    public static void cancelAll() {
        parallelPool.removeAll();
        serialPool.removeAll();
    }

}
