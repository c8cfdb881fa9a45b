/*
 * Writes a list of files and folders into a new zip archive in a target folder, using standard zip
 * encryption when a non-empty password is given. Each source is added in turn while zip4j works on
 * its own thread. This class polls the progress monitor every 50 ms and passes the fraction and an
 * "n/m" label to the callback. The callback and the task must be set and non-null before compress
 * is called.
 */
package com.quatalio.app.android.timelyInfo.compressfunction.compress;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.compressfunction.ProgressCallback;
import com.quatalio.app.android.timelyInfo.compressfunction.utils.Constants;

import java.io.File;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipCompress extends BaseCompress {
	private static final String TAG = "FileManager_ZipCompress";
	private static final String SUFFIX = ".zip";
	private ProgressCallback mProgressCallback;
	/**
	 * Reused for the "n/m" label of the current source and cleared before each item.
	 */
	private StringBuffer progressCount = new StringBuffer();

	@Override
	public Constants.CompressResult compress(List<String> filePaths,
			String zipfileName, String zipFilePath, AsyncTask task){
		return compress(filePaths, zipfileName, zipFilePath, null, task);
	}

	public void setProgressCallback(ProgressCallback callback) {
		mProgressCallback = callback;
	}

	@Override
	public Constants.CompressResult compress(List<String> filePaths,
			String zipfileName, String zipFilePath, String password, AsyncTask task) {
		// The .zip suffix is added here, so "docs" in "/out" targets "/out/docs.zip"; an existing
		// file there is never overwritten.
		String zipPath = zipFilePath + File.separator + zipfileName + SUFFIX;
		File zipFile = new File(zipPath);
		//判断压缩文件名是否存在
		if (zipFile.exists()) {
			return Constants.CompressResult.FailedReasonIsZipFileExist;
		}
		//执行压缩文件过程
		boolean zipSuccess = zipFile(filePaths, zipFile, password, task);
		if (!zipSuccess) {
			return Constants.CompressResult.FailedReasonIsOther;
		}
		return Constants.CompressResult.Success;
	}

	private boolean zipFile(List<String> sourceFiles, File zipFile,
			String password, AsyncTask task){
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		if (password != null && !password.equals("")) {
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			parameters.setPassword(password.toCharArray());
		}
		boolean isSuccess = false;
		int zippedCount = 0;
		try {
			ZipFile zip4jFile = new ZipFile(zipFile);
			zip4jFile.setRunInThread(true);
			ProgressMonitor progressMonitor = zip4jFile.getProgressMonitor();
			for (String sourceFile : sourceFiles) {
				// Cancellation is checked only between sources; on cancel the partly written
				// archive is deleted.
				if (task.isCancelled()){
					isSuccess = false;
					Log.e(TAG, "Task is canceled.delete: " + zipFile.delete());
					return isSuccess;
				}
				progressCount.delete(0, progressCount.length());
				// The position comes from lastIndexOf, so a duplicated path reports its later
				// position: for [a, b, a] the first item shows 3/3.
				zippedCount = sourceFiles.lastIndexOf(sourceFile) + 1;
				progressCount.append(zippedCount).append("/")
						.append(sourceFiles.size());
				File source = new File(sourceFile);
				if (source.isDirectory()) {
					zip4jFile.addFolder(source, parameters);
				} else {
					zip4jFile.addFile(source, parameters);
				}
				int percentDone = progressMonitor.getPercentDone();
				// 压缩在后台线程中进行，轮询进度直到不再忙碌
				while (percentDone <= 100) {
					mProgressCallback.setPercentDone(percentDone / 100f,
							progressCount.toString());
					SystemClock.sleep(50);
					if ((progressMonitor.getState() == ProgressMonitor.STATE_BUSY)) {
						percentDone = progressMonitor.getPercentDone();
					} else {
						break;
					}
				}
				if (progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
					Log.e(TAG, "zipFile-->e:" + progressMonitor.getException());
					return false;
				}
				mProgressCallback.setPercentDone(1f, progressCount.toString());
			}
			// An empty list skips the loop and yields true, since 0 equals the size.
			isSuccess = zippedCount == sourceFiles.size();
		} catch (Exception e) {
			// Any exception from zip4j leaves isSuccess false.
			Log.e(TAG, "zipFile-->e:" + e.toString());
		}
		return isSuccess;
	}

}
