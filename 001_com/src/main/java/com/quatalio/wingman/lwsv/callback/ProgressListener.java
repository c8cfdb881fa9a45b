/*
 * Callback contract for tracked work: one start, repeated progress with bytes written out of a
 * total, then completion or an error code with a message.
 */
package com.quatalio.wingman.lwsv.callback;

public interface ProgressListener {
    void onStart(String title, String src, boolean isLocal, Object handler);

    void onProgress(String title, String src, boolean isLocal, long written,
                    long total, Object handler);

    void onCompleted(String id, String title, boolean isLocal, Object handler);

    void onError(String id, String title, boolean isLocal, int errorType,
                 String e, Object handler);
}
