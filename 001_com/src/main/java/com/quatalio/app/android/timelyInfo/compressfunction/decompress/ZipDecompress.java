/*
 * Extracts a ZIP archive with zip4j, optionally with a password, and reports progress through a
 * Timer that polls zip4j's ProgressMonitor. decompress hands off to unzipFile, which validates the
 * archive, checks every entry name with isInsideDest before any file is written, creates the
 * destination, starts the timer and calls extractAll. The timer is stopped in finally on every
 * path. setProgressCallback has to be called before decompress, because the timer task calls
 * mProgressCallback without a null check.
 */
package com.quatalio.app.android.timelyInfo.compressfunction.decompress;

import android.os.AsyncTask;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.compressfunction.ProgressCallback;
import com.quatalio.app.android.timelyInfo.compressfunction.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

public class ZipDecompress extends BaseDecompress {
    private static final String TAG = "FileManager_ZipDecompress";
    /**
     * Called from the Timer's background thread, not the thread running decompress.
     */
    private ProgressCallback mProgressCallback;
    /**
     * Non-null only between startTimer and cancelTimer; cancelTimer sets it to null, so calling it
     * again does nothing.
     */
    private Timer mTimer = null;

    /**
     * Returns Exception for an invalid archive or a ZipException, and otherwise YES or NO from
     * zip4j's encryption flag.
     */
    public static Constants.EncryptedResult isEncrypted(File sourcePath) {
        try {
            ZipFile zipFile = new ZipFile(sourcePath);
            if (!zipFile.isValidZipFile()) {
                Log.d(TAG, "isEncrypted() --> Exception");
                return Constants.EncryptedResult.Exception;
            } else if (zipFile.isEncrypted()) {
                Log.d(TAG, "isEncrypted() --> yes");
                return Constants.EncryptedResult.YES;
            } else {
                Log.d(TAG, "isEncrypted() --> no");
                return Constants.EncryptedResult.NO;
            }
        } catch (ZipException e) {
            Log.e(TAG, "isEncrypted() -->" + e.toString());
            return Constants.EncryptedResult.Exception;
        }
    }

    /**
     * Polls every 50 ms from time 0 on the Timer's own thread. When the task is cancelled, it
     * cancels the monitor's tasks to halt extraction and then stops itself.
     */
    private void startTimer(final ZipFile zFile, final AsyncTask fileTask) {
        final ProgressMonitor progressMonitor = zFile.getProgressMonitor();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            private List fileHeaders;
            private int lastIndexOf;

            @Override
            public void run() {
                if (fileTask.isCancelled()) {
                    progressMonitor.cancelAllTasks();
                    cancelTimer();
                    return;
                }
                // zip4j reports 0–100, which is divided by 100 before the callback, e.g. 37
                // becomes 0.37.
                float percentDone = (float) progressMonitor.getPercentDone();
                String currFile = progressMonitor.getFileName();
                StringBuffer progressCont = new StringBuffer();
                try {
                    // The current file's position among the headers gives text such as "3/8".
                    // After a ZipException the text stays empty.
                    FileHeader currFileHeader = zFile.getFileHeader(currFile);
                    this.fileHeaders = zFile.getFileHeaders();
                    this.lastIndexOf = this.fileHeaders.lastIndexOf(currFileHeader);
                    progressCont.append(this.lastIndexOf + 1);
                    progressCont.append("/");
                    progressCont.append(this.fileHeaders.size());
                } catch (ZipException e) {
                    Log.e(ZipDecompress.TAG, "getFileHeader error-->" + e.toString());
                }
                // Clamped so the value sent to the callback never goes past 1.0.
                if (percentDone >= 100.0f) {
                    if (this.lastIndexOf == this.fileHeaders.size()) {
                        cancelTimer();
                    }
                    percentDone = 100.0f;
                }
                mProgressCallback.setPercentDone(percentDone / 100.0f, progressCont.toString());
            }
        }, 0, 50);
    }

    private Constants.DeCompressResult unzipFile(File sourcePath, String password, String destPath, AsyncTask fileTask) {
        Constants.DeCompressResult result;
        try {
            ZipFile zipFile = new ZipFile(sourcePath);
            if (!zipFile.isValidZipFile()) {
                result = Constants.DeCompressResult.FailedReasonIsSourceFileWrong;
            } else {
                // A null or empty password is not set, so no password is passed to zip4j.
                if (password != null && !password.equals("")) {
                    zipFile.setPassword(password);
                }
                List headers = zipFile.getFileHeaders();
                if (headers != null) {
                    // All names are checked before extraction, so one entry such as "../../x"
                    // aborts with nothing written; the early return still runs finally.
                    for (Object header : headers) {
                        String name = ((FileHeader) header).getFileName();
                        if (name != null && !isInsideDest(destPath, name)) {
                            Log.e(TAG, "unzipFile--> entry outside of target dir: " + name);
                            return Constants.DeCompressResult.FailedReasonIsOther;
                        }
                    }
                }
                File destFile = new File(destPath);
                if (!destFile.exists()) {
                    boolean mkdir = destFile.mkdirs();
                    Log.d(TAG, "destFile[" + destFile.getAbsolutePath() + "] mkdirs " + mkdir);
                }
                // Started just before extractAll so that the monitor is polled while entries are
                // written.
                startTimer(zipFile, fileTask);
                zipFile.extractAll(destPath);
                return Constants.DeCompressResult.Success;
            }
        } catch (ZipException e) {
            Log.e(TAG, "unzipFile-->" + e.toString());
            // A wrong password is recognised only by the "Wrong Password" text in the exception
            // message.
            if (e.getMessage().contains("Wrong Password")) {
                result = Constants.DeCompressResult.FailedReasonIsWrongPassword;
            } else {
                result = Constants.DeCompressResult.FailedReasonIsOther;
            }
        } finally {
            cancelTimer();
        }
        return result;
    }

    /**
     * Same canonical-path prefix test as for RAR, but an IOException counts as outside, so that
     * entry is rejected.
     */
    private static boolean isInsideDest(String destPath, String entryName) {
        try {
            String basePath = new File(destPath + File.separator).getCanonicalPath();
            String targetPath = new File(destPath + File.separator
                    + entryName.replace('\\', File.separatorChar)).getCanonicalPath();
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
        } catch (IOException e) {
            Log.e(TAG, "isInsideDest-->" + e.toString());
            return false;
        }
    }

    /**
     * Also called from the timer's own run method when the task is cancelled.
     */
    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public Constants.DeCompressResult decompress(File sourcePath, String password, String destPath, AsyncTask fileTask) {
        return unzipFile(sourcePath, password, destPath, fileTask);
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        mProgressCallback = progressCallback;
    }
}
