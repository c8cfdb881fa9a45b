/*
 * Builds a .zip archive with zip4j, adding one path at a time, with zip4j doing each add on its
 * own thread. The class polls the ProgressMonitor every 50 ms and forwards the fraction and an
 * "n/total" label to the ProgressCallback. setProgressCallback must be called before compress,
 * since the callback is used without a null check. compress refuses an existing target, and
 * cancellation deletes the partial archive.
 */
package com.quatalio.app.android.LookWorldSmallVideo.compressfunction.compress;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.quatalio.app.android.LookWorldSmallVideo.compressfunction.ProgressCallback;
import com.quatalio.app.android.LookWorldSmallVideo.compressfunction.utils.Constants.CompressResult;

import java.io.File;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipCompress extends BaseCompress{
    private static final String SUFFIX = ".zip";
    private static final String TAG = "FileManager_ZipCompress";
    private ProgressCallback mProgressCallback;
    /**
     * Reused buffer holding the current "position/size" label.
     */
    private StringBuffer progressCount = new StringBuffer();

    public ZipCompress(){
        super();
    }

    private boolean zipFile(List<String> filePaths, File descFile, String password, AsyncTask task) {
        boolean isSuccess = false;
        int i = 0;
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

        // A null or empty password leaves the archive unencrypted; otherwise standard zip
        // encryption is used.
        if (password != null && !password.equals("")) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(password.toCharArray());
        }

        try {
            ZipFile zipFile = new ZipFile(descFile);
            // With run-in-thread on, addFile and addFolder return at once, so the polling loop
            // below is what waits for each entry to finish.
            zipFile.setRunInThread(true);

            ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
            for (String path : filePaths) {
                // Cancellation is checked only between entries, so an entry already being added is
                // not interrupted.
                if (task.isCancelled()) {
                    Log.e(TAG, "Task is canceled.delete: " + descFile.delete());
                    return false;
                }

                progressCount.delete(0, progressCount.length());
                // The position comes from lastIndexOf, so in [a, b, a] the first "a" shows "3/3".
                // For the final entry, i always ends equal to size.
                progressCount.append(i = filePaths.lastIndexOf(path) + 1).append("/").append(filePaths.size());

                File mFile = new File(path);
                if (mFile.isDirectory()) {
                    zipFile.addFolder(mFile, parameters);
                } else {
                    zipFile.addFile(mFile, parameters);
                }

                // 后台线程压缩期间轮询进度，直到压缩完成
                int percentDone = progressMonitor.getPercentDone();
                // Reports progress, sleeps 50 ms, and keeps polling while the monitor is busy. It
                // leaves the loop when the monitor is no longer busy.
                while (percentDone <= 100) {
                    mProgressCallback.setPercentDone(percentDone / 100.0f, progressCount.toString());
                    SystemClock.sleep(50);
                    if (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {
                        percentDone = progressMonitor.getPercentDone();
                        continue;
                    }
                    break;
                }
                if (progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
                    Log.e(TAG, "zipFile-->background error for: " + path);
                    return false;
                }
                // Forces a final 100% report for each entry, since the last poll may have read a
                // lower value.
                mProgressCallback.setPercentDone(1.0f, progressCount.toString());
            }

            // With an empty list the loop never runs, and 0 == 0 reports success.
            if (i == filePaths.size()) {
                isSuccess = true;
            }

        } catch (Exception e) {
            // Any exception leaves isSuccess false.
            Log.e(TAG, "zipFile-->e:" + e.toString());
        }
        return isSuccess;
    }

    public void setProgressCallback(ProgressCallback callback) {
        this.mProgressCallback = callback;
    }

    @Override
    public CompressResult compress(List<String> filePaths, String newName, String savePath, AsyncTask task) {
        // Delegates with a null password, so the archive is unencrypted.
        return compress(filePaths, newName, savePath, null, task);
    }

    @Override
    public CompressResult compress(List<String> filePaths, String newName, String savePath, String password, AsyncTask task) {
        // With savePath "/x" and newName "docs", the target is "/x/docs.zip".
        File saveFile = new File(savePath + File.separator + newName + SUFFIX);
        if (saveFile != null && saveFile.exists()) {
            return CompressResult.FailedReasonIsZipFileExist;
        }

        boolean isSuccess = zipFile(filePaths, saveFile, password, task);
        // Every false from zipFile, including cancellation and zip4j errors, maps to
        // FailedReasonIsOther.
        if (!isSuccess) {
            return CompressResult.FailedReasonIsOther;
        }

        return CompressResult.Success;
    }
}
