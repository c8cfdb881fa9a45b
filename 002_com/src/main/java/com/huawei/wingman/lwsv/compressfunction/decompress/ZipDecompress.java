/*
 * Extracts a zip archive into a destination directory with the zip4j library, optionally using a
 * password, and reports progress while it runs. decompress hands off to unzipFile, which checks
 * the archive, creates the target directory and starts a Timer before extractAll blocks the
 * calling thread. On each tick the timer task polls the zip4j ProgressMonitor, passes a fraction
 * and an "n/total" counter to the ProgressCallback, and relays AsyncTask cancellation to zip4j.
 * The timer task calls the callback on every tick, so a callback is set before decompress.
 */
package com.huawei.wingman.lwsv.compressfunction.decompress;

import android.os.AsyncTask;
import android.util.Log;

import com.huawei.wingman.lwsv.compressfunction.ProgressCallback;
import com.huawei.wingman.lwsv.compressfunction.utils.Constants;
import com.huawei.wingman.lwsv.compressfunction.utils.Constants.DeCompressResult;
import com.huawei.wingman.lwsv.compressfunction.utils.Constants.EncryptedResult;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

public class ZipDecompress extends BaseDecompress {
    private static final String TAG = "FileManager_ZipDecompress";

    private ProgressCallback mProgressCallback;
    /**
     * Timer of the running extraction, or null when none runs; both the timer thread and the
     * extracting thread clear it through cancelTimer.
     */
    private Timer mTimer = null;

    public void setProgressCallback(ProgressCallback callback) {
        mProgressCallback = callback;
    }

    @Override
    public DeCompressResult decompress(File sourceFile, String password, String destPath, AsyncTask task) {
        return unzipFile(sourceFile, password, destPath, task);
    }

    /**
     * An invalid archive gives FailedReasonIsSourceFileWrong. A ZipException whose message
     * contains "Wrong Password" gives FailedReasonIsWrongPassword, other ZipExceptions and
     * cancellation give FailedReasonIsOther, and otherwise the result is Success.
     */
    private DeCompressResult unzipFile(File zipFile, String password, String destPath, AsyncTask task) {
        ZipFile zFile = null;
        try {
            zFile = new ZipFile(zipFile);
            if (!zFile.isValidZipFile()) {
                return DeCompressResult.FailedReasonIsSourceFileWrong;
            }
            // An empty password is treated like none, so unencrypted archives open without
            // setPassword.
            if (password != null && !password.equals("")) {
                zFile.setPassword(password);
            }
            // Reads the entry headers up front, so a header ZipException surfaces before the
            // directory is made or the timer started.
            zFile.getFileHeaders();

            File destFile = new File(destPath);
            if (!destFile.exists()) {
                boolean isMkdirSuccess = destFile.mkdirs();
                Log.d(TAG, "destFile[" + destFile.getAbsolutePath() + "] mkdirs " + isMkdirSuccess);
            }
            // The timer must start before extractAll, because that call blocks this thread until
            // extraction ends.
            startTimer(zFile, task);
            zFile.extractAll(destPath);
            // The cancel flag is set only by the timer task after the AsyncTask was cancelled, and
            // it turns the run into a failure result.
            if (zFile.getProgressMonitor().isCancelAllTasks()) {
                return DeCompressResult.FailedReasonIsOther;
            }
        } catch (ZipException e) {
            Log.e(TAG, "unzipFile-->" + e.toString());
            if (e.getMessage().contains("Wrong Password")) {
                return DeCompressResult.FailedReasonIsWrongPassword;
            }
            return DeCompressResult.FailedReasonIsOther;
        } finally {
            cancelTimer();
        }
        return DeCompressResult.Success;
    }

    /**
     * Runs the task at once, then every COMPRESS_PERTIME (50) ms, on the Timer's own thread.
     */
    private void startTimer(final ZipFile zFile, final AsyncTask fileTask) {
        final ProgressMonitor progressMonitor = zFile.getProgressMonitor();
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            private int lastIndexOf;
            private List fileHeaders;

            public void run() {
                // The timer stops itself from its own thread after asking zip4j to abort
                // extraction.
                if (fileTask.isCancelled()) {
                    progressMonitor.cancelAllTasks();
                    cancelTimer();
                    return;
                }
                float percent = progressMonitor.getPercentDone();
                String fileName = progressMonitor.getFileName();
                StringBuffer progressCount = new StringBuffer();
                try {
                    // lastIndexOf plus one gives a 1-based entry counter; for example the third of
                    // ten headers reports "3/10".
                    FileHeader fileHeader = zFile.getFileHeader(fileName);
                    fileHeaders = zFile.getFileHeaders();
                    lastIndexOf = fileHeaders.lastIndexOf(fileHeader);
                    progressCount.append(++lastIndexOf).append("/").append(fileHeaders.size());
                } catch (ZipException e) {
                    Log.e(TAG, "getFileHeader error-->" + e.toString());
                }
                // Clamps the percent to 100, and stops the timer only once the counter has reached
                // the last header.
                if (percent >= 100) {
                    percent = 100;
                    if (lastIndexOf == fileHeaders.size()) {
                        cancelTimer();
                    }
                }
                // Converts the percent to a 0..1 fraction; for example 45 becomes 0.45.
                mProgressCallback.setPercentDone((float) percent / 100, progressCount.toString());
            }
        };
        mTimer.schedule(task, 0, Constants.COMPRESS_PERTIME);
    }

    /**
     * A second call does nothing, because mTimer is already null.
     */
    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Opens the archive only to inspect it. An invalid archive or a ZipException gives Exception,
     * an encrypted one gives YES and anything else gives NO; NotSupport is never returned here.
     */
    public static EncryptedResult isEncrypted(File zipFile) {
        ZipFile zFile = null;
        try {
            zFile = new ZipFile(zipFile);
            if (!zFile.isValidZipFile()) {
                Log.d(TAG, "isEncrypted() --> Exception");
                return EncryptedResult.Exception;
            }

            if (zFile.isEncrypted()) {
                Log.d(TAG, "isEncrypted() --> yes");
                return EncryptedResult.YES;
            }
        } catch (ZipException e) {
            Log.e(TAG, "isEncrypted() -->" + e.toString());
            return EncryptedResult.Exception;
        }
        Log.d(TAG, "isEncrypted() --> no");
        return EncryptedResult.NO;
    }
}
