package com.pritevik.storylocker.thread;

/** Instant-app engine downloads and installs: one thread. */
public class InstantAppWorkerPool extends WorkerPool {
    private static InstantAppWorkerPool sInstance;

    private InstantAppWorkerPool() {
        super(1);
    }

    public static synchronized InstantAppWorkerPool getInstance() {
        if (sInstance == null) {
            sInstance = new InstantAppWorkerPool();
        }
        return sInstance;
    }
}
