package com.quatalio.android.LookWorldShortVideo.infostream.common.thread;

/**
 * One shared background thread for work that need not start at once.
 */
public class NotImmediateWorkerPool extends WorkerPool {

    private static final NotImmediateWorkerPool sInstance = new NotImmediateWorkerPool();

    private NotImmediateWorkerPool() {
        super(1);
    }

    public static NotImmediateWorkerPool getInstance() {
        return sInstance;
    }
}
