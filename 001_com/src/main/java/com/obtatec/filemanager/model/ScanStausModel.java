/*
 * Tracks pending media scans in a lazily created single instance. Each startScanFile increments a
 * count and records the time of the first start; each onScanFileComplete decrements it and clears
 * both values at zero. needWaitScanProcessComplete asks callers to wait only while scans are
 * pending and less than three seconds have passed since the first start.
 */
package com.obtatec.filemanager.model;

public class ScanStausModel {

    private int fileCountToScan = 0;
    private long startScanTime = 0;

    private static ScanStausModel sInstance;

    private ScanStausModel() {

    }

    public static ScanStausModel getInstance() {
        if (sInstance == null) {
            sInstance = new ScanStausModel();
        }
        return sInstance;
    }

    /**
     * Example: scans started at time T and still pending, checked at T+2500 ms gives true, at
     * T+3500 ms gives false.
     */
    public boolean needWaitScanProcessComplete() {
        boolean needWaitScanProcessComplete = false;
        if (fileCountToScan == 0) {
            // never scan any file
            needWaitScanProcessComplete = false;
        } else {
            long scanTime = System.currentTimeMillis() - startScanTime;
            if (scanTime <= 3000L) {
                needWaitScanProcessComplete = true;
            } else {
                // have scan but scan time has gone over 3 seconds
                needWaitScanProcessComplete = false;
            }
        }

        return needWaitScanProcessComplete;
    }

    public void onScanFileComplete() {
        fileCountToScan--;
        // Using <= 0 also resets when more completions arrive than starts, so the count does not
        // stay negative.
        if (fileCountToScan <= 0) {
            reset();
        }
    }

    public void reset() {
        fileCountToScan = 0;
        startScanTime = 0;
    }

    public void startScanFile() {
        // Only the first start of a batch sets the time, so the three-second window is measured
        // from the earliest pending scan.
        if (startScanTime == 0) {
            startScanTime = System.currentTimeMillis();
        }
        fileCountToScan++;
    }
}
