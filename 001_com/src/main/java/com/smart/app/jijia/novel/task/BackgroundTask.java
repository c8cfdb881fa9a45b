package com.smart.app.jijia.novel.task;

import com.smart.app.jijia.novel.DebugLogUtil;

/**
 * A named unit of work for DbTaskRunner and TaskPool. A task that throws is logged, so one failing
 * task does not stop the thread that runs the others.
 */
public abstract class BackgroundTask implements Runnable {
    private final String name;

    public BackgroundTask() {
        this("background_task");
    }

    public BackgroundTask(String name) {
        this.name = name;
    }

    protected abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (RuntimeException e) {
            DebugLogUtil.warnException(name, e);
        }
    }
}
