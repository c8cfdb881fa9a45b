package com.pritevik.storylocker.thread;

/** Short tasks that should start at once: several threads. */
public class ImmediateAndQuickWorkerPool extends WorkerPool {
    private static ImmediateAndQuickWorkerPool sInstance;

    private ImmediateAndQuickWorkerPool() {
        super(4);
    }

    public static synchronized ImmediateAndQuickWorkerPool getInstance() {
        if (sInstance == null) {
            sInstance = new ImmediateAndQuickWorkerPool();
        }
        return sInstance;
    }
}
