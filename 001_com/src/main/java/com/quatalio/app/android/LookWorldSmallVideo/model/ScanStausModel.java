/*
 * Keeps one process-wide count of pending scans and the time the first of them started; each
 * startScanFile should be paired with an onScanFileComplete, and the state resets once the count
 * reaches zero.
 */
package com.quatalio.app.android.LookWorldSmallVideo.model;

/**
 * 管理维护文件重新扫描状态相关信息，包括扫描计数、扫描时间以及各种状态方法
 */
public class ScanStausModel {
    private int fileCountToScan = 0;
    private long startScanTime = 0;

    private static ScanStausModel sInstance;
    private ScanStausModel(){
    }
    public static ScanStausModel getInstance(){
        if (sInstance == null) {
            sInstance = new ScanStausModel();
        }
        return sInstance;
    }

    public boolean needWaitScanProcessComplete() {
        // Returns true only while scans are pending and under 3000 ms have passed since the first
        // one started; one scan started 2500 ms ago gives true, and at 3100 ms it gives false.
        if (fileCountToScan == 0 || (System.currentTimeMillis() - startScanTime > 3000L)) {
            return false;
        } else {
            return true;
        }
    }

    public void onScanFileComplete() {
        // A completion with no scan pending drops the count to -1, which the reset below returns
        // to 0.
        fileCountToScan--;
        if (fileCountToScan <= 0) {
            reset();
        }
    }

    public void reset() {
        fileCountToScan = 0;
        startScanTime = 0;
    }

    public void startScanFile() {
        // Only the first start in a batch sets the time, so the 3-second window counts from the
        // earliest pending scan.
        if (startScanTime == 0)
            startScanTime = System.currentTimeMillis();
        fileCountToScan += 1;
    }
}
