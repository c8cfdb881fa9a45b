/*
 * Callbacks for a task identified by id and url. They report start, progress as sofar of total,
 * failure with a code and message, and completion. Each callback carries a cancel flag and
 * caller-supplied extras.
 */
package com.quatalio.app.android.LookWorldSmallVideo.callback;

public interface ProgressListener {
    //开始时调用
    void onStart(String id, String url, boolean cancel, Object extras);
    //中间进度调用
    void onProgress(String id, String url, boolean cancel, long sofar, long total, Object extras);
    //错误调用
    void onError(String id, String url, boolean cancel, int errorCode, String error, Object extras);
    //完成调用
    void onCompleted(String id, String url, boolean cancel, Object extras);

}
