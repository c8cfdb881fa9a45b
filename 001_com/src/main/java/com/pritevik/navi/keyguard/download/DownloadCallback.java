/*
 * Callback interface through which downloads report results, counts, progress and completion.
 */
package com.pritevik.navi.keyguard.download;

public interface DownloadCallback {
    public void onResult(boolean result);

    public void onResultWithCounts(boolean success, int count, int sucCount);

    public void onProgress(int completedCount, int allCount);

    public void onFinished();
}
