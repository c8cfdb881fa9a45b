package com.quatalio.android.LookWorldShortVideo.infostream.common.thread;

/**
 * A named task run by a WorkerPool.
 */
public abstract class Worker implements Runnable {

    private final String mName;

    public Worker() {
        this("worker");
    }

    public Worker(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    protected abstract void runTask();

    @Override
    public final void run() {
        runTask();
    }
}
