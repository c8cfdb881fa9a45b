package com.smart.app.jijia.novel.callback;

/**
 * Receives the result of a background load on the main thread.
 */
public interface ResultCallback<T> {
    void call(T data);

    /**
     * Does nothing for a null callback.
     */
    static <T> void callSafely(ResultCallback<T> callback, T data) {
        if (callback != null) {
            callback.call(data);
        }
    }
}
