package engine.core.base.task.request;

/**
 * Stand-in for the reading engine's task result listener (an outside renderer); code 0 is
 * success.
 */
public interface TaskListener {
    void onTaskResult(int code, Object... objects);
}
