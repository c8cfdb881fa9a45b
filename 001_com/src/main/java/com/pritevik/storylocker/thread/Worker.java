package com.pritevik.storylocker.thread;

/**
 * A task run by a {@link WorkerPool}. A worker may carry a key, by which the pool can remove it
 * while it waits or ask it to stop while it runs; a running task checks {@link #isStop()}.
 */
public abstract class Worker implements Runnable {
    private final String mKey;
    private volatile boolean mStop;

    public Worker() {
        this(null);
    }

    public Worker(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    public boolean isStop() {
        return mStop;
    }

    public void stop() {
        mStop = true;
    }

    /** The work itself; a worker overrides this (or {@link #run()}). */
    protected void runTask() {
    }

    @Override
    public void run() {
        if (!mStop) {
            runTask();
        }
    }
}
