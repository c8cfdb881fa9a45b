package com.pritevik.storylocker.thread;

import com.pritevik.storylocker.debug.DebugLogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A fixed number of threads that run {@link Worker}s in the order they were handed in. Workers
 * that wait can be removed by key; running ones with that key are asked to stop.
 */
public class WorkerPool {
    private static final String TAG = "WorkerPool";

    private final int mMaxThreads;
    private final LinkedList<Worker> mQueue = new LinkedList<Worker>();
    private final List<Worker> mRunning = new ArrayList<Worker>();
    private int mThreads;

    public WorkerPool(int maxThreads) {
        mMaxThreads = Math.max(1, maxThreads);
    }

    public void execute(Worker worker) {
        if (worker == null) {
            return;
        }
        synchronized (this) {
            mQueue.add(worker);
            if (mThreads < mMaxThreads && mThreads - mRunning.size() < mQueue.size()) {
                mThreads++;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loop();
                    }
                }, TAG + "-" + mThreads);
                thread.start();
            }
        }
    }

    private void loop() {
        while (true) {
            Worker worker;
            synchronized (this) {
                worker = mQueue.poll();
                if (worker == null) {
                    mThreads--;
                    notifyAll();
                    return;
                }
                mRunning.add(worker);
            }
            try {
                worker.run();
            } catch (RuntimeException e) {
                // A failing worker must not take the thread, and the workers after it, down.
                DebugLogUtil.e(TAG, "worker " + worker.getKey() + " failed", e);
            } finally {
                synchronized (this) {
                    mRunning.remove(worker);
                    notifyAll();
                }
            }
        }
    }

    /** Whether a worker waits or runs. */
    public synchronized boolean haveAliveWorker() {
        return !mQueue.isEmpty() || !mRunning.isEmpty();
    }

    /** Drops the waiting workers with this key and asks the running ones to stop. */
    public synchronized void remove(String key) {
        if (key == null) {
            return;
        }
        for (java.util.Iterator<Worker> it = mQueue.iterator(); it.hasNext(); ) {
            if (key.equals(it.next().getKey())) {
                it.remove();
            }
        }
        for (Worker worker : mRunning) {
            if (key.equals(worker.getKey())) {
                worker.stop();
            }
        }
    }

    /** Drops every waiting worker and asks the running ones to stop. */
    public synchronized void removeAll() {
        mQueue.clear();
        for (Worker worker : mRunning) {
            worker.stop();
        }
    }
}
