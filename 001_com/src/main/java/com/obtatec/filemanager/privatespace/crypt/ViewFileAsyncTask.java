/*
 * Decrypts one file from the private space into a target directory on a background thread, then
 * opens the decrypted copy with a viewer. onPreExecute marks the privacy manager busy and tells
 * the callback; doInBackground checks the source, clears any old copy, queues one decrypt job and
 * blocks on mLock. The job's listener sets isCrypting and isCryptFailed, then posts MSG_NOTIFY to
 * mHandler, which wakes the blocked thread. Those flags decide whether the output is kept.
 * onPostExecute or onCancelled then clears the busy flag, and a task marked through setCancelTask
 * finishes without opening the file.
 */
package com.obtatec.filemanager.privatespace.crypt;

import android.app.filecrypt.zyt.callback.ProgressListener;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obtatec.filemanager.EditUtility;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.IntentBuilder;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class ViewFileAsyncTask extends AsyncTask<String, Integer, File> {
	private String TAG = "FileManager_ViewFileAsyncTask";
	/**
	 * Delay between a completion or error callback and the wake-up of the thread blocked in
	 * waitForCryptFinished, so the wait cannot end through the handler sooner than this.
	 */
	private static final long DELAY_MILLIS = 500;
	private static final int MSG_NOTIFY = 101;
	private Context mContext;
	private EditUtility.ScannerClient mScannerClient;
	private Object mLock;
	/**
	 * True from the start of DecryptOneFile until onCompleted or onError clears it; if it is still
	 * true after the wait, doInBackground treats the run as unfinished.
	 */
	private boolean isCrypting;
	private SecretCallback mSecretCallback;
	private FileInfo source;
	private String target;
	/**
	 * Set through setCancelTask rather than AsyncTask.cancel, so onPostExecute still runs and only
	 * skips opening the file.
	 */
	private boolean isCancelTask;
	private boolean isCryptFailed;

	public ViewFileAsyncTask(Context context, SecretCallback secretCallback,
			FileInfo source, String dist) {
		mContext = context;
		mSecretCallback = secretCallback;
		this.source = source;
		this.target = dist;
		mLock = new Object();
		mScannerClient = new EditUtility.ScannerClient(mContext);
	}

	@Override
	protected void onPreExecute() {
		Log.i(TAG, "onPreExecute.");
		PrivacyManager.getInstance().setEncryptingOrDecrypting(true);
		mSecretCallback.onOpenFileBegin();
	}

	@Override
	protected File doInBackground(String... params) {
		Log.i(TAG, "doInBackground.");
		File sourceFile = new File(source.filePath);
		File targetDir = new File(target);

		if (!sourceFile.exists()) {
			Log.e(TAG, "source [" + source.filePath + "] not exists.");
			return null;
		}

		if (!targetDir.exists()) {
			boolean isMkdirsSuccess = targetDir.mkdirs();
			Log.d(TAG, "targetDir: " + targetDir + " isMkdirsSuccess: "
					+ isMkdirsSuccess);
		}

		// The copy keeps the source's file name: source /a/b/x.jpg with target /c gives /c/x.jpg,
		// and a leftover copy from an earlier view is deleted first.
		File targetFile = new File(targetDir, sourceFile.getName());
		if (targetFile.exists()) {
			deleteTargetFile(targetFile);
		}
		// DecryptOneFile only queues the work. waitForCryptFinished then blocks until a completion
		// or error callback wakes it, or 5 minutes pass. On error or timeout the partial file is
		// deleted and null is returned; otherwise onPostExecute opens it only if it exists.
		DecryptOneFile(source.filePath, targetFile.getAbsolutePath());
		waitForCryptFinished();
		// isCrypting still true means no completion or error callback arrived before the wait
		// ended; either flag drops the partial output.
		if (isCrypting || isCryptFailed) {
			deleteTargetFile(targetFile);
			return null;
		}
		return targetFile;
	}

	public boolean isCancelTask() {
		return this.isCancelTask;
	}

	@Override
	protected void onPostExecute(File result) {
		Log.i(TAG, "onPostExecute.");
		mSecretCallback.onOpenFileEnd();
		PrivacyManager.getInstance().setEncryptingOrDecrypting(false);
		if (isCancelTask()) {
			Log.d(TAG, "is cancel task to view file.");
			return;
		}
		// result is null on every failure path of doInBackground, and the exists check also skips
		// a file that has gone since.
		if (result != null && result.exists()) {
			Log.d(TAG, "file info: " + result.getAbsolutePath());
			IntentBuilder.viewFile(mContext, result.getAbsolutePath(), true);
		}
	}

	@Override
	protected void onCancelled(File result) {
		Log.i(TAG, "onCancelled.");
		mSecretCallback.onOpenFileEnd();
		PrivacyManager.getInstance().setEncryptingOrDecrypting(false);
	}

	public void setCancelTask(boolean isCancelTask) {
		this.isCancelTask = isCancelTask;
	}

	/**
	 * Builds one decrypt job through the reflected four-argument constructor of
	 * FileCryptManager.CryptWork (source path, target path, then two false flags), attaches the
	 * listener and hands the list to FileCryptManager.addTasks. isCrypting is set before the job
	 * is queued so that a fast callback cannot be overwritten by it.
	 */
	private void DecryptOneFile(String originPath, String targetPath) {
		isCrypting = true;
		Constructor<?> CryptWorkCon = null;
		try {
			CryptWorkCon = FileCryptManager.CryptWork.getConstructor(
					String.class, String.class, boolean.class, boolean.class);
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		if (CryptWorkCon == null) {
			Log.e(TAG, "CryptWorkCon == null.");
			return;
		}

		ArrayList<Object> tasks = new ArrayList<Object>();
		// If construction throws, the list stays empty and addTasks receives no job.
		try {
			tasks.add(CryptWorkCon.newInstance(originPath, targetPath, false,
					false));
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}

		for (Object cryptWork : tasks) {
			setProgressCallBack(cryptWork);
		}

		FileCryptManager.addTasks(tasks);
	}

	/**
	 * The listener never touches mLock itself; it only updates the two flags and posts MSG_NOTIFY,
	 * leaving the wake-up to mHandler.
	 */
	private void setProgressCallBack(Object work) {
		FileCryptManager.setProgressCallback(work, new ProgressListener() {
			@Override
			public void onStart(String srcPath, String dstPath,
					boolean isEncode, Object obj) {
				Log.d(TAG, "onStart, srcPath: " + srcPath + ", dstPath: "
						+ dstPath + ", isEncrypt: " + isEncode);
			}

			@Override
			public void onProgress(String srcPath, String dstPath,
					boolean isEncrypt, long totalSize, long progress, Object obj) {
				Log.d(TAG, "srcPath: " + srcPath + ", dstPath: " + dstPath
						+ ", isEncrypt: " + isEncrypt + ", totalSize: "
						+ totalSize + ", progress: " + progress);

			}

			@Override
			public void onError(String srcPath, String dstPath,
					boolean isEncrypt, int errorCode, String msg, Object obj) {
				Log.e(TAG, "srcPath: " + srcPath + ", dstPath: " + dstPath
						+ ", isEncrypt: " + isEncrypt + ", type: " + errorCode
						+ ", message: " + msg);
				// Either flag makes doInBackground delete the partial output and return null.
				isCryptFailed = true;
				isCrypting = false;
				mHandler.sendEmptyMessageDelayed(MSG_NOTIFY, DELAY_MILLIS);
			}

			@Override
			public void onCompleted(String srcPath, String dstPath,
					boolean isEncrypt, Object obj) {
				Log.d(TAG, "onCompleted, srcPath: " + srcPath + ", dstPath: "
						+ dstPath + ", isEncrypt: " + isEncrypt);
				isCrypting = false;
				mHandler.sendEmptyMessageDelayed(MSG_NOTIFY, DELAY_MILLIS);
			}
		});
	}

	/**
	 * Waits at most 5 * 60 * 1000 = 300000 ms. Checking isCrypting inside the lock skips the wait
	 * when the job has already finished. An interrupt or an early wake-up just ends the wait, and
	 * doInBackground then decides from the flags.
	 */
	private void waitForCryptFinished() {
		Log.d(TAG, "waitForCryptFinished.");
		synchronized (mLock) {
			try {
				Log.d(TAG, "isCrypting: " + isCrypting);
				if (isCrypting) {
					mLock.wait(5 * 60 * 1000);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
			}
		}
	}

	/**
	 * Runs from mHandler after DELAY_MILLIS and releases the thread parked in
	 * waitForCryptFinished.
	 */
	private void notifyAllForCrypt() {
		Log.d(TAG, "notifyAllForCrypt.");
		synchronized (mLock) {
			mLock.notifyAll();
		}
	}

	private void deleteTargetFile(File targetFile) {
		boolean isDelSuccess = targetFile.delete();
		Log.d(TAG, "isDelSuccess: " + isDelSuccess);
	}

	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that creates the
	 * task; the message is checked after super.dispatchMessage.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			Log.d(TAG, "mHandler, dispatchMessage, msg what info: "
					+ msg.what);
			if (msg.what == MSG_NOTIFY) {
				notifyAllForCrypt();
			}
		}
	};
}
