package app.reader.main.service.voice;

import android.content.Context;

import engine.core.download.task.TaskDispatcher;

/**
 * Stand-in for the reading engine's dispatcher provider (an outside renderer): one dispatcher for
 * the process.
 */
public class DispatcherProvider {
    private static TaskDispatcher dispatcher;

    public static synchronized TaskDispatcher getDispatcher(Context context) {
        if (dispatcher == null) {
            dispatcher = new TaskDispatcher();
        }
        return dispatcher;
    }
}
