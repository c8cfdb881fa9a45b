package engine.core.download.task;

import app.reader.main.common.download.DownloadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for the reading engine's download dispatcher (an outside renderer): runs submitted
 * tasks one at a time; cancelAll drops those not yet finished.
 */
public class TaskDispatcher {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<Future<?>> pending = new ArrayList<>();

    public synchronized void submit(int taskType, String key, DownloadMode mode, Runnable task, boolean highPriority) {
        pending.add(executor.submit(task));
    }

    public synchronized void cancelAll() {
        for (Future<?> future : pending) {
            future.cancel(true);
        }
        pending.clear();
    }
}
