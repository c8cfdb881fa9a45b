/*
 * Builds a deflate-compressed zip with zip4j, adding standard zip encryption when a non-empty
 * password is given. compress rejects an existing target and then hands off to zipFile, which adds
 * each path in list order. Each add runs in zip4j's background thread, and the ProgressMonitor is
 * polled to feed the callback a fraction plus an "n/total" label. The callback must be set before
 * compress, because it is called on every poll. Cancellation, a reported error or an exception
 * deletes the partial archive and yields failure.
 */
package com.obtatec.filemanager.compressfunction.compress;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.obtatec.filemanager.compressfunction.ProgressCallback;
import com.obtatec.filemanager.compressfunction.utils.Constants;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipCompress extends BaseCompress {
	private static final String SUFFIX = ".zip";
	private ProgressCallback mProgressCallback;
	private static final String TAG = "FileManager_ZipCompress";
	/**
	 * A reused buffer holding the "n/total" label, cleared before each entry.
	 */
	private StringBuffer progressCount = new StringBuffer();

	private boolean zipFile(List<String> filepaths, File targetZipPath, String password, 
			AsyncTask task) {
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); 
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); 
		boolean result = false;

		// A null or empty password leaves the archive unencrypted.
		if (password != null && !password.equals("")) {
			parameters.setEncryptFiles(true); 
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			parameters.setPassword(password.toCharArray());
		}

		try {
			ZipFile zipFile = new ZipFile(targetZipPath); 
			// In threaded mode addFile and addFolder return at once while work continues in the
			// background, which is why the monitor is polled below.
			zipFile.setRunInThread(true);
			ProgressMonitor progressMonitor = zipFile.getProgressMonitor();

			Iterator<String> iter = filepaths.iterator();
			int progress = 0;
			while (iter.hasNext()) {
				String filepath = iter.next();
				// Cancellation is checked only between entries, not while one is being added.
				if (task.isCancelled()) {
					Log.e(TAG, "Task is canceled.delete: "+targetZipPath.delete());
					return false;
				}
				progressCount.delete(0, progressCount.length());
				// The label uses the last index of the path, so ["a","b"] gives "1/2" and then
				// "2/2", and a repeated path reports its later position both times.
				progress = filepaths.lastIndexOf(filepath) + 1;
				progressCount.append(progress).append("/").append(filepaths.size());
				File tmp = new File(filepath);
				if (tmp.isDirectory()) {
					zipFile.addFolder(tmp, parameters);
				} else {
					zipFile.addFile(tmp, parameters);
				}
				int percentDone = progressMonitor.getPercentDone();
				// Poll the background zip thread until it is no longer busy, then report completion
				while (true) {
					// While the monitor is busy, report the fraction every 50 ms. Once it is idle,
					// check for an error, then report 1.0 and move to the next entry.
					if (percentDone <= 100) {
						mProgressCallback.setPercentDone(percentDone / 100f, progressCount.toString());
						SystemClock.sleep(50);
						if (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {
							percentDone = progressMonitor.getPercentDone();
							continue;
						}
					}
					if (progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
						Log.e(TAG, "zipFile-->error adding: " + filepath + ", delete: " + targetZipPath.delete());
						return false;
					}
					mProgressCallback.setPercentDone(1.0f, progressCount.toString());
					break;
				}
			}

			// Success requires the last position to equal the list size. An empty list gives 0 ==
			// 0 and therefore true.
			if (progress == filepaths.size()) {
				result = true;
			}
		} catch (Exception e) {
			// Any exception, including one from zip4j, deletes the target and leaves result false.
			Log.e(TAG, "zipFile-->e:" + e.toString() + ", delete: " + targetZipPath.delete());
		}
		return result;
	}

	@Override
	public Constants.CompressResult compress(List<String> filepaths, String entryName, String targetZipPath, AsyncTask task) {
		return compress(filepaths, entryName, targetZipPath, null, task);
	}

	public void setProgressCallback(ProgressCallback progressCallback) {
		mProgressCallback = progressCallback;
	}

	@Override
	public Constants.CompressResult compress(List<String> filepaths, String entryName,
			String targetZipPath, String password, AsyncTask task) {
		// For example, "/sdcard/out" and "docs" give "/sdcard/out/docs.zip".
		File targeFile = new File(targetZipPath + File.separator + entryName
				+ ZipCompress.SUFFIX);
		if (targeFile.exists()) {
			return Constants.CompressResult.FailedReasonIsZipFileExist;
		}
		boolean result = zipFile(filepaths, targeFile, password, task);
		// Every failure from zipFile, including cancellation, is reported as FailedReasonIsOther.
		if (!result) {
			return Constants.CompressResult.FailedReasonIsOther;
		}
		return Constants.CompressResult.Success;
	}

}
