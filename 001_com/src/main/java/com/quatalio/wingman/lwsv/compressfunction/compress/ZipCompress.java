/*
 * Builds a .zip from a list of files and folders with zip4j, adding them one at a time in
 * background mode and polling the ProgressMonitor to feed the callback. compress works out the
 * target path and refuses an existing file. zipFile does the work and deletes the partial archive
 * when the task is cancelled or any step fails. setProgressCallback must be called first, since
 * progress is reported for every entry.
 */
package com.quatalio.wingman.lwsv.compressfunction.compress;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.quatalio.wingman.lwsv.compressfunction.ProgressCallback;
import com.quatalio.wingman.lwsv.compressfunction.utils.Constants;

import java.io.File;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;

/**
 * zip压缩
 * 
 *
 */
public class ZipCompress extends BaseCompress {
	private static final String TAG = "FileManager_" + ZipCompress.class.getSimpleName();

    private ProgressCallback mProgressCallback;

    /**
     * Reused by every entry of every call on this instance, and cleared before each entry.
     */
    private StringBuffer progressCount =  new StringBuffer();//进度条记数

	private static final String SUFFIX = ".zip";

	/**
	 * 压缩文件
	 * 
	 * @param srcFileList
	 *            待压缩的文件
	 * @param zipFile
	 *            压缩目标文件
	 * @param password
	 *            压缩文件密钥
	 * @param task
	 *            所在的任务，取消时删除目标文件
	 * @return 全部文件都已加入时为true
	 */
	private boolean zipFile(List<String> srcFileList, File zipFile,
			String password, AsyncTask task) {
		boolean result = false;

		ZipFile mZipFile = null;
		ZipParameters mZipParameters = new ZipParameters();
		// deflate
		mZipParameters.setCompressionMethod(8);
		// normal compression level
		mZipParameters.setCompressionLevel(5);
		// A null or empty password leaves the archive unencrypted.
		if (password != null && !password.equals("")) {
			mZipParameters.setEncryptFiles(true);
			// standard zip encryption
			mZipParameters.setEncryptionMethod(0);
			mZipParameters.setPassword(password.toCharArray());
		}
		try {
			mZipFile = new ZipFile(zipFile);
			// With this set, adds run in zip4j's own thread and return at once, which is why each
			// entry is followed by the polling loop below.
			mZipFile.setRunInThread(true);
			ProgressMonitor pm = mZipFile.getProgressMonitor();
			int index = 0;
			for (String fileName : srcFileList) {
				// Cancellation is only seen between entries. The partial zip is deleted and false
				// returned.
				if (task.isCancelled()) {
					boolean delete_state = zipFile.delete();
					Log.e(TAG, "Task is canceled.delete: " + delete_state);
					return false;
				}

                progressCount.delete(0, progressCount.length());
                // Uses the last position of the path, so for a list [a, b, a] the first a already
                // shows 3/3.
                index = srcFileList.lastIndexOf(fileName) + 1;
                progressCount.append(index).append("/").append(srcFileList.size());

                File removeFile = new File(fileName);
				if (removeFile.isDirectory()) {
					mZipFile.addFolder(removeFile, mZipParameters);
				} else {
					mZipFile.addFile(removeFile, mZipParameters);
				}
				int percentDone = pm.getPercentDone();
				// poll the monitor while it is busy (state 1)
				while (true) {
					// A reading of 100 or less is reported as a fraction and re-read every 50 ms
					// while busy. Once idle, or if the reading is above 100, the callback gets 100
					// and the loop ends.
					if (percentDone <= 100) {
						mProgressCallback.setPercentDone(percentDone / 100f,progressCount.toString());
						SystemClock.sleep(50);
						if (pm.getState() == 1) {
							percentDone = pm.getPercentDone();
							continue;
						}
					}
					mProgressCallback.setPercentDone(100,progressCount.toString());
					break;
				}
				// A failed add is rethrown so the catch below deletes the partial zip.
				if (pm.getResult() != ProgressMonitor.RESULT_SUCCESS) {
					throw new Exception(pm.getException());
				}

			}
			// After a full run index equals the list size. An empty list also passes, with 0 equal
			// to 0, without any add call.
			if (index == srcFileList.size()) {
				result = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "zipFile-->e:" + e.toString());
			boolean delete_state = zipFile.delete();
			Log.e(TAG, "zipFile-->delete: " + delete_state);
        }

		return result;
	}

	public void setProgressCallback(ProgressCallback callback) {
		mProgressCallback = callback;
	}

	public ZipCompress() {

	}

	
	@Override
	public Constants.CompressResult compress(List<String> filePaths, String zipFileName,
								   String destDirPath,AsyncTask task) {
		return compress(filePaths, zipFileName, destDirPath, null, task);
	}

	/**
	 * 压缩文件到指定目录
	 * 
	 * @param filePaths
	 *            待压缩的文件路径
	 * @param zipFileName
	 *            压缩文件名（不含后缀）
	 * @param destDirPath
	 *            压缩文件存放的目录
	 * @param password
	 *            压缩文件密码，为空时不加密
	 * @param task
	 *            所在的任务
	 */
	@Override
	public Constants.CompressResult compress(List<String> filePaths, String zipFileName,
								   String destDirPath, String password,AsyncTask task) {
		// Example: "/sdcard/out" and "docs" give "/sdcard/out/docs.zip".
		String zipDestPath = destDirPath + File.separator + zipFileName
				+ SUFFIX;
		File zipFile = new File(zipDestPath);
		if (zipFile.exists()) {
			return Constants.CompressResult.FailedReasonIsZipFileExist;
		}
		if (!zipFile(filePaths, zipFile, password,task))
			return Constants.CompressResult.FailedReasonIsOther;
		return Constants.CompressResult.Success;
	}

}
