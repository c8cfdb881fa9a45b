package com.smart.app.jijia.novel.task;

/**
 * One background thread for database and config work, so those tasks run one at a time in order.
 */
public class DbTaskRunner {
    private static final DbTaskRunner instance = new DbTaskRunner();
    private final TaskPool pool = new TaskPool(1);

    public static DbTaskRunner getInstance() {
        return instance;
    }

    public void execute(BackgroundTask task) {
        pool.submit(task);
    }
}
