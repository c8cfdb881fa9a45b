/*
 * Extracts a whole zip archive with zip4j, with an optional password, while a Timer polls the
 * zip's ProgressMonitor every 50 ms. Each poll forwards the percent and an "n/total" label to the
 * ProgressCallback and passes AsyncTask cancellation on as cancelAllTasks. setProgressCallback
 * must be called before decompress, because the timer task reads mProgressCallback. mTimer is
 * shared by the calling thread and the timer thread, and both of them may call cancelTimer.
 */
package com.obtatec.filemanager.compressfunction.decompress;

import android.os.AsyncTask;
import android.util.Log;

import com.obtatec.filemanager.compressfunction.ProgressCallback;
import com.obtatec.filemanager.compressfunction.utils.Constants.DeCompressResult;
import com.obtatec.filemanager.compressfunction.utils.Constants.EncryptedResult;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

public class ZipDecompress extends BaseDecompress{
    private static final String TAG = "FileManager_ZipDecompress";
    private ProgressCallback mProgressCallback;
	private Timer mTimer = null;
	
	/**
	 * Returns YES or NO for a valid zip and Exception when the file is not a valid zip or zip4j
	 * throws.
	 */
	public static EncryptedResult isEncrypted(File file) {
        EncryptedResult encryptedResult = EncryptedResult.Exception;
        try {
            ZipFile zipFile = new ZipFile(file);
            if (!zipFile.isValidZipFile()) {
            	Log.d(TAG, "isEncrypted() --> Exception");
            	return EncryptedResult.Exception;
            }
            if (zipFile.isEncrypted()) {
            	Log.d(TAG, "isEncrypted() --> yes");
                return EncryptedResult.YES;
            } else {
            	Log.d(TAG, "isEncrypted() --> no");
                return EncryptedResult.NO;
            }
        } catch (ZipException e) {
            Log.e(TAG, "isEncrypted() -->" + e.toString());
        }
        return encryptedResult;
    }

	/**
	 * The result is Success, FailedReasonIsSourceFileWrong for an invalid zip,
	 * FailedReasonIsWrongPassword when the exception message contains "Wrong Password", and
	 * FailedReasonIsOther on cancellation or any other ZipException.
	 */
	private DeCompressResult unzipFile(File srcFile, String passWord, String destFile, AsyncTask task) {
		try {
			ZipFile zipFile = new ZipFile(srcFile);
			if (!zipFile.isValidZipFile()) {
				return DeCompressResult.FailedReasonIsSourceFileWrong;
			}
			// An empty password is treated the same as none.
			if (passWord != null && !passWord.equals("")) {
				zipFile.setPassword(passWord);
			}
			// The return value is unused; a ZipException thrown here ends in the catch below.
			zipFile.getFileHeaders();
			File destFiles = new File(destFile);
			if (!destFiles.exists()) {
				boolean mkResult = destFiles.mkdirs();
				Log.d(TAG, "destFile[" + destFiles.getAbsolutePath() + "] mkdirs " + mkResult);
			}
			// Polling starts before extractAll, which runs on this thread while the timer reports
			// from its own thread.
			startTimer(zipFile, task);
			zipFile.extractAll(destFile);
			// Cancellation by the timer stops extractAll, and this flag separates that case from a
			// real success.
			if (zipFile.getProgressMonitor().isCancelAllTasks()) {
				return DeCompressResult.FailedReasonIsOther;
			}
		} catch (ZipException e) {
			Log.e(TAG, "unzipFile-->" + e.toString());
			if (e.getMessage().contains("Wrong Password")) {
	        	return DeCompressResult.FailedReasonIsWrongPassword;
	        }
			return DeCompressResult.FailedReasonIsOther;
		}finally {
            // Stops polling on every exit path, including exceptions.
            cancelTimer();
        }
		return DeCompressResult.Success;
	}
	
	/**
     * timer to track the progress data during Extraction process.
     */
    private void startTimer(final ZipFile zipFile, final AsyncTask task) {
        // The monitor is fetched once, and every tick reads the same object.
        final ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
        	private List fileHeaders;
        	private int lastIndexOf;
        	
            @Override
            public void run() {
            	// A cancel request is passed to zip4j and also stops this timer.
            	if (task.isCancelled()) {
                    progressMonitor.cancelAllTasks();
                    cancelTimer();
                    return;
                }
                float percent = progressMonitor.getPercentDone();
                StringBuffer progressCount = new StringBuffer();
                String fileHeaderName = progressMonitor.getFileName();
                try {
                	FileHeader fileHeader = zipFile.getFileHeader(fileHeaderName);
                	fileHeaders = zipFile.getFileHeaders();
                	// Adding 1 makes the index 1-based; a name not found gives -1 + 1 = 0, so the
                	// label reads "0/n".
                	lastIndexOf = fileHeaders.lastIndexOf(fileHeader) + 1;
                    progressCount.append(lastIndexOf);
                    progressCount.append("/");
                    progressCount.append(fileHeaders.size());
                } catch (ZipException e) {
                	Log.e(TAG, "getFileHeader error-->" + e.toString());
                }
                // The monitor reports 0 to 100; the timer stops only when the current file is also
                // the last header, for example index 4 of 5 gives 5 == 5.
                if (percent >= 100) {
                	if (lastIndexOf == fileHeaders.size()) {
                		cancelTimer();
                	}
                	percent = 100;
                }
                // Dividing by 100 gives the callback a fraction, so 40 becomes 0.4, matching the
                // RAR path.
                mProgressCallback.setPercentDone(percent/100, progressCount.toString());
            }
        };
        // The first run is immediate, then one every 50 ms on the Timer's background thread.
        mTimer.schedule(timerTask, 0, 50L);
    }

    public void cancelTimer() {
        // Called from the timer's own thread too: the field is read once.
        Timer timer = mTimer;
        mTimer = null;
        if (timer != null) {
            timer.cancel();
        }
    }

	@Override
	public DeCompressResult decompress(File srcFile, String password,
			String destFile, AsyncTask task) {
		return unzipFile(srcFile, password, destFile, task);
	}
	
	/**
	 * Must be set before decompress, because the timer task calls this callback without a null
	 * check.
	 */
	public void setProgressCallback(ProgressCallback callback) {
		mProgressCallback = callback;
	}
}
