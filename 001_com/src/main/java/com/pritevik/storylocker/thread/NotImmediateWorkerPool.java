package com.pritevik.storylocker.thread;

/** Tasks that may wait: one thread, in order. */
public class NotImmediateWorkerPool extends WorkerPool {
    private static NotImmediateWorkerPool sInstance;

    private NotImmediateWorkerPool() {
        super(1);
    }

    public static synchronized NotImmediateWorkerPool getInstance() {
        if (sInstance == null) {
            sInstance = new NotImmediateWorkerPool();
        }
        return sInstance;
    }
}
