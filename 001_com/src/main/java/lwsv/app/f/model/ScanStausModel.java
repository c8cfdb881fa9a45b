/*
 * Tracks a batch of pending file scans in one lazily created instance. startScanFile counts a file
 * and stamps the batch start, and onScanFileComplete counts down and resets once the count reaches
 * zero.
 */
package lwsv.app.f.model;

public class ScanStausModel {

    private int fileCountToScan = 0;
    private long startScanTime = 0;
    private static ScanStausModel sInstance;

    public static ScanStausModel getInstance() {
        if (sInstance == null) {
            sInstance = new ScanStausModel();
        }
        return sInstance;
    }
    private ScanStausModel() {
    }

    /**
     * Returns true only while scans are pending and fewer than 3000 ms have passed since the first
     * start; one pending scan started 2500 ms ago gives true, and at 3500 ms it gives false.
     */
    public boolean needWaitScanProcessComplete() {
        if (fileCountToScan == 0) {
            return false;
        }

        long current = System.currentTimeMillis();
        if (current - startScanTime > 3000) {
            return false;
        }

        return true;
    }

    public void onScanFileComplete() {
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
        if (startScanTime == 0) {
            startScanTime = System.currentTimeMillis();
        }

        fileCountToScan++;
    }

}
