/*
 * Moves the selected files and folders into or out of a private directory, encrypting or
 * decrypting each file through FileCryptManager on the background thread. doInBackground walks
 * each selected path breadth-first in cryptOneFile. It queues one crypt job per file, then blocks
 * on mLock until that job's completion or error callback posts MSG_NOTIFY_ALL to mHandler, or
 * until a five-minute timeout passes. handleResult turns the resulting source-to-target map into
 * parallel lists, removes source folder trees, deletes media-store rows in batches and scans the
 * targets, counting outstanding callbacks in mLockNum. When that count drops to zero,
 * MSG_CALL_BACK runs cryptCallback, which reports to the SecretCallback and clears the cancel flag
 * and the global encrypting state.
 */
package com.obtatec.filemanager.privatespace.crypt;

import android.app.filecrypt.zyt.callback.ProgressListener;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.EditUtility;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.SecretManager;
import com.obtatec.filemanager.Util;
import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.storage.StorageItem;
import com.obtatec.filemanager.utils.LogUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The String parameters are never read and no progress values are published; the result maps each
 * source path (file or folder) to its target path, and a null result means the free-space check
 * failed.
 */
public class CryptAsyncTask extends AsyncTask<String, Integer, Map<String, String>> 
implements onScanCompletedCallback, SecretProviderAsyncQueryHandler.onAsyncQueryHandlerCallback {

	private String TAG = "FileManager_CryptAsyncTask";

	private Context mContext;
	private SecretCallback mSecretCallback;
	/**
	 * True for encryption into the private directory, false for decryption out of it; every branch
	 * on it follows the 加密/解密 comments.
	 */
	private boolean type;
	private List<FileInfo> sourceList;
	/**
	 * Read only by checkFreeSpace when decrypting; target paths themselves are built by
	 * initTargetStr.
	 */
	private String target;
	private boolean isCancelTask;
	/**
	 * Set true by doCrypt when a job is queued and set false by that job's onError or onCompleted;
	 * the worker waits on mLock only while it is still true.
	 */
	private boolean isCrypting;
	/**
	 * Source path the worker is currently waiting on; MSG_NOTIFY_ALL wakes the worker only when
	 * its path equals this, so a late callback for a file whose wait already timed out wakes
	 * nothing.
	 */
	private String mCurrentCrypt;
	
	private List<String> mBuiltInResourceList;// 内置资源列表
	/**
	 * Filled from sourceList in onPreExecute; doInBackground and checkFreeSpace read it
	 * afterwards.
	 */
	private List<String> mFilePathList;
	private int totalFiles;

	/**
	 * Holds at most one job at a time: doCrypt clears it before adding the new job and passes the
	 * whole list to FileCryptManager.addTasks.
	 */
	private ArrayList<Object> mCryptWorkList;
	private Object mLock;
	/**
	 * sourceResultList and targetResultList are filled together in handleResult, so the same index
	 * in both holds one source-target pair.
	 */
	private List<String> sourceResultList;
	private List<String> targetResultList;
	private ContentResolver mContentResolver;
	private SecretProviderAsyncQueryHandler mAsyncQueryHandler;
	
	public CryptAsyncTask(Context context, SecretCallback callback, boolean type,
			List<FileInfo> sourceList, String target) {
		mContext = context;
		mSecretCallback = callback;
		this.type = type;
		this.sourceList = sourceList;
		this.target = target;
		mCryptWorkList = new ArrayList<Object>();
		mLock = new Object();
		sourceResultList = new ArrayList<String>();
		targetResultList = new ArrayList<String>();
		mContentResolver = context.getContentResolver();
		mAsyncQueryHandler = new SecretProviderAsyncQueryHandler(
				mContentResolver, mSecretCallback, CryptAsyncTask.this);
		mBuiltInResourceList = new ArrayList<String>();
		mFilePathList = new ArrayList<String>();
	}
	
	/**
	 * <li>功能描述：不支持硬件加密且正在加解密时，取消加解密任务
	 */
	private void cancelCryptIfNeed() {
	    boolean isSupportHardwareEncryption = CryptUtil.isSupportHardwareEncryption();
	    Log.d(TAG, "isSupportHardwareEncryption: " + isSupportHardwareEncryption + ", isCrypting: " + isCrypting);
        if (!isSupportHardwareEncryption && isCrypting) {
			Log.d(TAG, "cancel crypted.");
			mHandler.sendEmptyMessage(MSG_CANCEL_TASK);
		}
	}
	
	@Override
	protected void onPreExecute() {
		Log.i(TAG, "onPreExecute.");
		PrivacyManager.getInstance().setEncryptingOrDecrypting(true);
		if (mSecretCallback != null) {
			mSecretCallback.onCryptBegin(type);
		}
		initFilePathList(sourceList);
	}

	@Override
	public void onAsyncQueryHandlerDeleteComplete() {
	    // Each finished asynchronous delete counts down one pending media-store operation; the
	    // last one posts MSG_CALL_BACK.
	    Log.d(TAG, "onAsyncQueryHandlerDeleteComplete, thread id: " + Thread.currentThread().getId());
		sendCallBackMsg();
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		sendCallBackMsg();
	}

	/**
	 * <li>功能描述：判断手机内存或者SD卡 是否有足够的空间，进行加密或解密<br>
	 * @return
	 */
	private boolean checkFreeSpace() {
		// Encryption checks the space of the storage returned for index 1; decryption checks the
		// storage of the chosen target.
		boolean isSpaceFree;
		if (type) {// 加密，内部存储 是否可用
		    String internalStoragePath = DefaultStorageManager.getInstance().getStorageMountPath(1);
		    Log.d(TAG, "internalStoragePath: " + internalStoragePath);
			isSpaceFree = CryptUtil.isSpaceFree(mFilePathList, internalStoragePath);
		} else {// 解密，判断选择的存储介质是否可用
			isSpaceFree = CryptUtil.isSpaceFree(mFilePathList, target);
		}
		Log.d(TAG, "isSpaceFree: " + isSpaceFree);
		return isSpaceFree;
	}
	
	@Override
	protected Map<String, String> doInBackground(String... params) {
		Log.i(TAG, "doInBackground.");
		// A null return is handled in handleResult as a no-space exception, not as an empty
		// result.
		if (!checkFreeSpace()) {
			Log.d(TAG, "isSpaceFree is false.");
			return null;
		}
		Map<String, String> temp = null;
		List<String> searchList = new ArrayList<String>();
		List<String> fileNameList = new ArrayList<String>();

		// counter[0] counts entries visited so far and counter[1] holds the total; the same array
		// is read by the progress callbacks to build strings like "3/10".
		int[] counter = new int[2];
		counter[0] = 0;
		counter[1] = EditUtility.countDirFiles(mFilePathList);
		// Kept so that a cancelled run can report how many files there were against how many
		// targets survived.
		totalFiles = counter[1];// 用于cancel之后，次出的文件数目和totalFiles作对比，用于更新ui
		Log.d(TAG, "files number: " + counter[1]);
		temp = new HashMap<String, String>();
		for (String path : mFilePathList) {
			if (isCancelTask()) {
				Log.d(TAG, "cancelled, break for each sourcelist.");
				break;
			}
			searchList.clear();
			searchList.add(path);
			fileNameList.clear();
			// Each selected path starts as a one-element search list, and cryptOneFile expands
			// folders within it.
			cryptOneFile(searchList, fileNameList, type, counter, temp);
		}
		return temp;
	}

	private void chmodDirectory(File targetFile) {
		// Passing false for ownerOnly grants the permission to all users; failures are only
		// logged.
		boolean setReadable = targetFile.setReadable(true, false);
		boolean setWritable = targetFile.setWritable(true, false);
		boolean setExcutable = targetFile.setExecutable(true, false);
		Log.d(TAG, "chmodDirectory-setReadable: " + setReadable + " setWritable: " + setWritable
				+ " setExecutable: " + setExcutable);
	}

	/**
	 * <li>功能描述：根据原始路径，生成相应的 目标路径.
	 * @param type 加密还是解密
	 * @param sourcePath 原始路径
	 * @return 返回 目标路径
	 */
	private String initTargetStr(boolean type, String sourcePath) {
		// Encryption example: with storage "/storage/emulated/0" and source
		// "/storage/emulated/0/DCIM/a.jpg", tmp is "/DCIM/a.jpg" and the target becomes SECRET_DIR
		// + "/DCIM/a.jpg". The first storage whose path is a prefix wins, and if none matches, tmp
		// stays empty and the target is SECRET_DIR itself.
		String targetPath = "";
		String storage;
		if (type) {
			String tmp = "";
			for (StorageItem item : DefaultStorageManager.getInstance().getStorageList()) {
				if (sourcePath.startsWith(item.getPath())) {
					tmp = sourcePath.substring(item.getPath().length());
					storage = item.getPath();
					Log.d(TAG, "source file: " + sourcePath + ", storage: " + storage + ", tmpFileName: " + tmp);
					break;
				}
			}
			targetPath = SecretManager.SECRET_DIR + tmp;
		} else {
		    // Decryption strips the SECRET_DIR prefix and puts the remainder under the index-1
		    // mount path; a source outside SECRET_DIR maps to the mount path itself. The storage
		    // variable is only used for logging.
		    String tmp = "";
		    storage = SecretManager.SECRET_DIR;
		    if (sourcePath.startsWith(storage)) {
                tmp = sourcePath.substring(storage.length());
                
		    }
            Log.d(TAG, "source file: " + sourcePath + ", storage: " + storage + ", tmpFileName: " + tmp);
		    targetPath = DefaultStorageManager.getInstance().getStorageMountPath(1) + tmp;
		}
		return targetPath;
	}

	/**
	 * Counts only targets that still exist as regular files, so folders and empty entries are left
	 * out; this list goes to onCryptCancelled.
	 */
	private List<String> countFiles() {
		List<String> result = new ArrayList<String>();
		if (targetResultList == null) {
		    Log.d(TAG, "targetResultList == null.");
			return result;
		}
		
		for (String item : targetResultList) {
			if (TextUtils.isEmpty(item)) {
                Log.d(TAG, "item[ " + item + " ] is empty.");
				continue;
			}
			File tmp = new File(item);
			if (tmp.exists() && tmp.isFile()) {
				result.add(item);
			}
		}
		
		return result;
	}

	/**
	 * Reached through MSG_CALL_BACK once all media-store callbacks have arrived, or directly from
	 * handleResult when nothing was produced.
	 */
	private void cryptCallback() {
	    Log.d(TAG, "cryptCallback, thread id: " + Thread.currentThread().getId());
		List<String> list = countFiles();
		if (mSecretCallback != null) {
			if (isCancelTask()) {
				mSecretCallback.onCryptCancelled(type, list, totalFiles);
			} else {
			    // Built-in resources were skipped, not crypted, so their count is reported
			    // separately from totalFiles.
			    int builtInResourceNum = mBuiltInResourceList.size();
			    Log.d(TAG, "builtInResourceNum: " + builtInResourceNum);
				mSecretCallback.onCryptEnd(type, sourceResultList, targetResultList, totalFiles,
				        builtInResourceNum);
			}
		}

		// Resetting the flag here lets the task instance report cancellation once and then clears
		// the global busy state.
		setCancelTask(false);
        PrivacyManager.getInstance().setEncryptingOrDecrypting(false);
	}

	private void cryptOneFile(List<String> searchList, List<String> fileNameList,
			boolean type, int[] counter, Map<String, String> temp) {
		// index is always 0: the head is processed and removed at the end of each pass while
		// children are appended to the tail. This gives breadth-first order, so a folder's target
		// is created before any of its children are handled.
		int index = 0;
		String targetStr = "";
		while (!searchList.isEmpty()) {
			if (isCancelTask()) {
				Log.d(TAG, "cancelled, break while sourceTmpList in cryptOneFile.");
				break;
			}
			String fileName = searchList.get(index);
			File file = new File(fileName);
			// 根据原始路径，生成目标文件路径
			targetStr = initTargetStr(type, fileName);
			// Folders advance the counter too, and debugCounter only logs when it passes the
			// total.
			counter[0]++;
			debugCounter(counter, fileName);
			if (file.isDirectory()) {
				File targetFile = new File(targetStr);
				// Only a missing target folder is created; an existing one is reused, and its
				// entry is put in the result map at once with progress 100.
				if (!targetFile.exists()) {
					boolean mkdirs = targetFile.mkdirs();
					Log.d(TAG, "targetFile: " + targetStr + ", mkdirs: " + mkdirs);
				}
				if (type) {
					chmodDirectory(targetFile);
				}
				String[] files = file.list();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
					    // Child paths are built with "/" joined to the parent File's path and are
					    // appended to the same queue.
					    String filePath = file + "/" + files[i];
						searchList.add(filePath);
					}
				}
				temp.put(file.getAbsolutePath(), targetFile.getAbsolutePath());
				if (mSecretCallback == null) {
					Log.d(TAG, "mSecretCallback == null.");
				} else if (type) {// 加密
					mSecretCallback.onCrypting(new ResultInfo(
							ResultInfo.FLAG_ENCRYPT_SUCCESS,
							100, file.getAbsolutePath(), counter[0] + "/"
									+ counter[1]));
				} else {// 解密
					mSecretCallback.onCrypting(new ResultInfo(
							ResultInfo.FLAG_DECRYPT_SUCCESS,
							100, file.getAbsolutePath(), counter[0] + "/"
									+ counter[1]));
				}
				
			} else {
				// Built-in resources are neither crypted nor put in the result map; they are only
				// collected for the final count.
				if (EditUtility.isBuiltInResource(fileName)) {// 忽略内置资源
					Log.d(TAG, "[" + fileName + "] is built in resource.");
					mBuiltInResourceList.add(fileName);
				} else {
					File targetFile = new File(targetStr);
					// An existing target is never overwritten; EditUtility.autoGenerateName
					// supplies another name for the output.
					if (targetFile.exists()) {
						String outFileName = EditUtility.autoGenerateName(targetFile);
						targetFile = new File(outFileName);
					}
					Log.d(TAG, "source: " + file.getAbsolutePath()
							+ ", target: " + targetFile.getAbsolutePath());
					doCrypt(file.getAbsolutePath(), targetFile.getAbsolutePath(), type, counter,
							temp);
					// Waiting makes files go one at a time. If the job's callback already cleared
					// isCrypting before the lock is taken, there is no wait; otherwise the worker
					// sleeps until MSG_NOTIFY_ALL for mCurrentCrypt or until five minutes pass.
					synchronized (mLock) {
						try {
							Log.d(TAG, "mLock wait, isCrypting: " + isCrypting);
							if (isCrypting) {// 防止加解密“回调函数”还没执行，再次加解密
								mCurrentCrypt = file.getAbsolutePath();
								mLock.wait(5 * 60 * 1000);
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString(), e);
						}
					}
				}
			}
			// Removal happens even for skipped or failed files, so the loop always advances; a
			// cancel breaks out with entries still queued.
			searchList.remove(index);
		}
	}

	/**
	 * <li>功能描述：debug，当前计数超过文件总数时打印日志.<br>
	 * @param counter
	 * @param filePath
	 */
    private void debugCounter(int[] counter, String filePath) {
        if(counter[0] > counter[1]){
			Log.e(TAG, "debugCounter, current > total, current num: " + counter[0] + ", current file: " + filePath);
		}
	}

	private void doCrypt(String srcPath, String dstPath, boolean type,
			int[] counter, Map<String, String> temp) {
	    // Set before the job is queued so that cryptOneFile knows to wait for this file's
	    // callback.
	    isCrypting = true;
		Constructor<?> CryptWorkCon = null;
		try {
			// FileCryptManager.CryptWork is used as a Class, and its (source, destination,
			// encrypt) constructor is looked up reflectively.
			CryptWorkCon = FileCryptManager.CryptWork.getConstructor(
					String.class, String.class, boolean.class);
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		
		if (CryptWorkCon == null) {
			Log.e(TAG, "CryptWorkCon == null.");
			return;
		}
		try {
			Object object = CryptWorkCon.newInstance(srcPath, dstPath, type);
			mCryptWorkList.clear();
			mCryptWorkList.add(object);
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		for (int i = 0; i < mCryptWorkList.size(); i++) {
			Object object = mCryptWorkList.get(i);
			// The progress listener is attached to each job before the list is handed to addTasks.
			setProgressCallBack(object, type, counter, temp);
		}
		FileCryptManager.addTasks(mCryptWorkList);
	}

	private void setProgressCallBack(Object object, final boolean type,
            final int[] counter, final Map<String, String> temp) {
	    
        FileCryptManager.setProgressCallback(object, new ProgressListener() {

            @Override
            public void onStart(String srcName, String destName, boolean isEncrypt, Object object) {
                Log.d(TAG, "onStart, srcPath: " + srcName + ", dstPath: " + destName + ", isEncrypt: " + isEncrypt);
            }

            @Override
            public void onProgress(String srcName, String destName, boolean isEncrypt, long total, long count,
                    Object object) {
                // Example: count 3000 of total 12000 gives 25. With total 0, the double division
                // yields NaN or Infinity, which cast to 0 or Integer.MAX_VALUE.
                int progress = (int) (count * 100.0 / total);
                String counterInfo = counter[0] + "/" + counter[1];
                logProgress(destName, progress, counterInfo);
                
                if (mSecretCallback != null) {
                    if (type) {// 加密
                        mSecretCallback.onCrypting(new ResultInfo(
                                ResultInfo.FLAG_ENCRYPTING, progress,
                                srcName, counterInfo));
                    } else {// 解密
                        mSecretCallback.onCrypting(new ResultInfo(
                                ResultInfo.FLAG_DECRYPTINT, progress,
                                srcName, counterInfo));
                    }
                }
                
                // Every progress event after a cancel posts MSG_CANCEL_TASK again; mHandler's
                // cancelledTask flag makes only the first one call cancelTasks.
                if (isCancelTask()) {
                    Log.d(TAG, "onProgress, isCancelTask is true.");
                    mHandler.sendEmptyMessage(MSG_CANCEL_TASK);
                }
            }

            /**
             * <li>功能描述：记录下重要的加解密进度信息.<br>
             * @param destName
             * @param progress
             * @param counterInfo
             */
            private void logProgress(String destName, int progress, String counterInfo) {
                // Only progress at or below 0, from 31 to 49, or at 100 and above is logged; for
                // example 40 is logged and 60 is not.
                if (progress <= 0 || (progress > 30 && progress < 50) || progress >= 100) {
                    Log.d(TAG, "crypt, onProgress, dstPath: " + destName + ", progress: " + progress
                            + ", counter: " + counterInfo);
                }
            }

            @Override
            public void onError(String srcName, String destName, boolean isEncrypt, int errorCode,
                    String message, Object object) {
                Log.e(TAG, "onError, srcPath: " + srcName + ", dstPath: " + destName
                        + ", isEncrypt: " + isEncrypt + ", type: " + errorCode + ", message: " + message);
                // A failed file is not added to the result map, so neither its source nor its
                // target appears in the final lists; the worker is released after a 100 ms delay.
                isCrypting = false;
                Message msg = mHandler.obtainMessage(MSG_NOTIFY_ALL, srcName);
                mHandler.sendMessageDelayed(msg, FAILED_NOTIFY_DELAY_MILLIS);
            }

            @Override
            public void onCompleted(String srcName, String destName, boolean isEncrypt, Object object) {
                Log.d(TAG, "onCompleted, srcPath: " + srcName + ", dstPath: " + destName + ", isEncrypt: "
                        + isEncrypt);
                if (mSecretCallback != null) {
                    Log.d(TAG, "crypt, counter info: " + counter[0] + "/" + counter[1]);
                    if (type) {// 加密
                        mSecretCallback.onCrypting(new ResultInfo(
                                ResultInfo.FLAG_ENCRYPTING,
                                100, srcName, counter[0] + "/"
                                        + counter[1]));
                    } else {// 解密
                        mSecretCallback.onCrypting(new ResultInfo(
                                ResultInfo.FLAG_DECRYPTINT,
                                100, srcName, counter[0] + "/"
                                        + counter[1]));
                    }
                }
                

                // Only successful files reach the map from here; folders were added earlier by
                // cryptOneFile.
                temp.put(srcName, destName);
                isCrypting = false;
                
                Message msg = mHandler.obtainMessage(MSG_NOTIFY_ALL, srcName);
                // The message carries the source path, which mHandler compares with mCurrentCrypt
                // before waking the worker.
                mHandler.sendMessageDelayed(msg, COMPLETED_NOTIFY_DELAY_MILLIS);
            }
            
        });
	}

	private void handleResult(Map<String, String> result) {
	    Log.d(TAG, "handleResult, thread id: " + Thread.currentThread().getId());
		// Null comes only from the free-space check, so the global busy state is cleared here
		// because cryptCallback will not run.
		if (result == null) {
            PrivacyManager.getInstance().setEncryptingOrDecrypting(false);
			if (mSecretCallback != null) {
				mSecretCallback.onCryptException(type, null, ResultInfo.EXCEPTION_TYPE_NO_SPACE);
			}
			return;
		}

		// The map is copied before iterating because callbacks of the crypt jobs also write into
		// the original.
		Map<String, String> temp = new HashMap<String, String>();
		temp.putAll(result);
		sourceResultList.clear();
		targetResultList.clear();
		for (Map.Entry<String, String> item : temp.entrySet()) {
		    Log.d(TAG, "source item: " + item.getKey() + ", target item: " + item.getValue());
			sourceResultList.add(item.getKey());
			targetResultList.add(item.getValue());
		}
		// Runs on its own AsyncTask and does not count toward mLockNum.
		deleteSourceFolders(sourceResultList);
		if (this.type) {// 加密
			if (targetResultList.size() > 0) {
			    // The count starts at 1 for encryption, and updateMediaProvider adds one per
			    // delete batch; the private scan listener is given the path count.
			    initLockNum(1);
				updateMediaProvider(sourceResultList, 0);
				updatePrivateMediaProviderForEncrypt(targetResultList);
			} else {
				cryptCallback();
			}
		} else {// 解密
			if (targetResultList.size() > 0) {
			    // MediaScannerConnection reports each scanned path once, so one count is reserved
			    // per target. Example: 3 decrypted files give 3, plus 1 for the single delete
			    // batch, for 4; four callbacks bring it to 0.
			    initLockNum(targetResultList.size());
			    updateMediaProvider(sourceResultList, 1);
			    scanFileToMediaProvider();
			} else {
			    cryptCallback();
			}
		}
	}

	/**
	 * Number of media-store deletes and scans still pending; every change is made under the
	 * CryptAsyncTask.class lock.
	 */
	private int mLockNum;
	private static final int MSG_NOTIFY_ALL = 101;
	private static final int MSG_CANCEL_TASK = 102;
	private static final int MSG_CALL_BACK = 103;
	private static final long FAILED_NOTIFY_DELAY_MILLIS = 100;
	private static final long COMPLETED_NOTIFY_DELAY_MILLIS = 20;
	/**
	 * Bound to the thread that constructed the task; all three messages are handled in
	 * dispatchMessage after the default dispatch.
	 */
	private Handler mHandler = new Handler() {
	    
	    // Per-handler flag, so FileCryptManager.cancelTasks is called at most once per task
	    // instance.
	    private boolean cancelledTask = false;
		@Override
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			Log.d(TAG, "mHandler, dispatchMessage, msg what info: " + msg.what);
			
			switch (msg.what) {
    			case MSG_NOTIFY_ALL:
    			    String srcPath = (String) msg.obj;
    			    if (srcPath.equals(mCurrentCrypt)) {
    			        notifyAllForCrypt();
    			    } else {
    			        Log.d(TAG, "not notify, currentCrypt: " + mCurrentCrypt + ", srcPath: " + srcPath);
                    }
    				break;
    				
    			case MSG_CANCEL_TASK:
    			    if (!cancelledTask) {// 只发送一次
                        FileCryptManager.cancelTasks();
                    }
    			    cancelledTask = true;
    				break;
    				
    			case MSG_CALL_BACK:
    				cryptCallback();
    				break;
			}
		};

	};

	/**
	 * Called from mHandler, which wakes the worker thread blocked in cryptOneFile on the same
	 * monitor.
	 */
	private void notifyAllForCrypt() {
	    Log.d(TAG, "notifyAllForCrypt.");
		synchronized (mLock) {
			mLock.notifyAll();
		}
	}

	/**
	 * <li>功能描述：解密完成后，扫描目标文件并更新到MediaProvider.<br>
	 */
	private void scanFileToMediaProvider() {
	    Log.d(TAG, "scanFileToMediaProvider.");
		try {
			// Scans decrypted targets into the public media store; each path's completion counts
			// down once through sendCallBackMsg.
			String[] paths = targetResultList
					.toArray(new String[targetResultList.size()]);
			MediaScannerConnection.scanFile(AmigoFileManagerApp.getInstance()
					.getApplicationContext(), paths, null,
					new MediaScannerConnection.OnScanCompletedListener() {

						@Override
						public void onScanCompleted(String path, Uri uri) {
                            Log.d(TAG, "media onScanCompleted, path: " + path
                                    + ", uri: " + (uri == null ? "uri == null" : uri.toString()) + ", thread id: " + Thread.currentThread().getId());
							sendCallBackMsg();
						}
					});
		} catch (Exception e) {
			Log.e(TAG, "scanFileToMediaProvider exception.", e);
		}
	}

	private void sendCallBackMsg() {
	    // The class object is used as the monitor, shared with updateLockNum and initLockNum; at
	    // zero or below MSG_CALL_BACK is posted so cryptCallback runs on mHandler's thread.
	    synchronized (CryptAsyncTask.class) {
			mLockNum--;
			Log.d(TAG, "countLock, mLockNum: " + mLockNum);
			if (mLockNum <= 0) {
				mHandler.sendEmptyMessage(MSG_CALL_BACK);
			}
		}
	}

	/**
	 * <li>功能描述：加密时，更新隐私空间的MediaProvider
	 * @param list
	 */
	private void updatePrivateMediaProviderForEncrypt(List<String> list) {
		// An empty path leaves a null slot at its index, so the array keeps the list's length.
		String[] paths = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
		    if(!TextUtils.isEmpty(list.get(i))){
		        paths[i] = list.get(i);
		    }
		}
		scanPrivateFile(paths, null);
	}

	/**
	 * <li>功能描述：调用PrivateMediaScannerConnection.scanFile进行扫描.<br>
	 * @param srcPaths
	 * @param dstPaths
	 */
	private void scanPrivateFile(final String[] srcPaths, final String[] dstPaths) {
	    dumpPaths(srcPaths);
		try {
			// PrivateMediaScannerConnection is reached by reflection: its static scanFile(Context,
			// String[], String[], listener) is invoked with a dynamic proxy as the listener.
			Class<?> cls = Class.forName("android.media.PrivateMediaScannerConnection");
			Class<?> listenerCls = Class.forName("android.media.PrivateMediaScannerConnection$OnScanCompletedListener");
			Method method = cls.getDeclaredMethod("scanFile", new Class[]{
						Context.class, String[].class, String[].class, listenerCls
					});
			
			// The proxy's invocation handler gets this task and the number of paths; dstPaths is
			// null when called for encryption.
			Object object = Proxy.newProxyInstance(
					listenerCls.getClassLoader(), new Class[]{listenerCls}, new OnScanCompletedListenerImpl(this, srcPaths.length));
			method.invoke(null, new Object[]{AmigoFileManagerApp.getInstance().getApplicationContext(),
					        srcPaths, dstPaths, object});
			
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * deleteType 0 targets the public media store (encryption sources), and 1 targets the private
	 * one (decryption sources).
	 */
	private void updateMediaProvider(List<String> folders, int deleteType) {
		if (folders == null || folders.isEmpty()) {
			Log.e(TAG, "deleted FileInfo List == null or size <= 0");
			return;
		}
		ArrayList<String> deletedItemDirectory = new ArrayList<String>();
		String[] srcFiles = new String[folders.size()];
		for (int i = 0; i < folders.size(); i++) {
			srcFiles[i] = folders.get(i);
			File tmp = new File(folders.get(i));
			String[] files = tmp.list();
			// A folder that lists as empty also gets a LIKE delete for every row below it; a
			// folder already removed lists as null and is skipped.
			if (tmp.isDirectory() && (files != null && files.length <= 0)) {
				deletedItemDirectory.add(srcFiles[i]);
			}
		}
		updateLock(srcFiles, deletedItemDirectory);
		delete(srcFiles, deletedItemDirectory, deleteType);
	}
	
	/**
	 * Must close batches at the same indices as delete so that mLockNum matches the number of
	 * startDelete calls. Example: 250 paths close at 100, 200 and 249, giving 3 counts.
	 */
	private void updateLock(String[] folders, ArrayList<String> deletedItemDirectory) {
	    if(folders != null && folders.length > 0){
	        for (int i = 0; i < folders.length; i++) {
	            if ((i > 0 && i % 100 == 0) || (i == folders.length - 1)) {
	                updateLockNum();
	            }
	        }
	    }
	    
	    if (deletedItemDirectory != null && deletedItemDirectory.size() > 0) {
	        for (int i = 0; i < deletedItemDirectory.size(); i++) {
                if ((i > 0 && i % 100 == 0) || (i == deletedItemDirectory.size() - 1)) {
                    updateLockNum();
                }
            }
        }
    }

    private void updateLockNum() {
        LogUtil.d(TAG, "updateLockNum, mLockNum: ", String.valueOf(mLockNum));
        synchronized (CryptAsyncTask.class) {
            mLockNum++;
        }
    }

    private void initLockNum(int num) {
	    LogUtil.d(TAG, "initLockNum, num: ", String.valueOf(num));
        synchronized (CryptAsyncTask.class) {
            mLockNum = num;
        }
    }

    /**
     * <li>功能描述：更新完mediaProvider或PrivateMediaProvider后，需要删除原始数据.<br>
     * @param files
     * @param deletedItemDirectory
     * @param deleteType
     */
	private void delete(String[] files, ArrayList<String> deletedItemDirectory,
			int deleteType) {
		if (files == null || files.length <= 0) {
		    Log.e(TAG, "names == null || names.length <= 0");
			return;
		}
		
		Uri uri = null;
		// Any deleteType other than 0 or 1, or a failed reflective lookup, leaves uri null.
		if (deleteType == 0) {
			uri = MediaStore.Files.getContentUri("external");
		} else if (deleteType == 1) {
			try {
				Class<?> cls = Class
						.forName("android.provider.PrivateMediaStore$Files");
				Method method = cls.getMethod("getContentUri", String.class);
				uri = (Uri) method.invoke(null, "external");
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
			}
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append(MediaStore.MediaColumns.DATA + " in (");
		for (int i = 0; i < files.length; i++) {
			String pathOfTarget = files[i];
			// Single quotes are doubled so each path stays a valid SQL string literal inside the
			// IN list.
			if (pathOfTarget.contains("'")) {
				pathOfTarget = pathOfTarget.replace("'", "''");
			}
			sb.append("'" + pathOfTarget + "'");
			// Closing at i > 0 with i % 100 == 0 makes the first batch hold indices 0 to 100 (101
			// paths) and later batches 100 paths each.
			if ((i > 0 && i % 100 == 0) || (i == files.length - 1)) {
				sb.append(")");
				Log.d(TAG, "delete, baseUri: " + uri + ", selection: " + sb.toString());
				mAsyncQueryHandler.startDelete(0, null, uri, sb.toString(), null);
				sb = new StringBuffer();
				sb.append(MediaStore.MediaColumns.DATA + " in (");
			} else {
				sb.append(",");
			}
		}

		sb = new StringBuffer();
		for (int i = 0; i < deletedItemDirectory.size(); i++) {// 删除完文件后，只剩文件夹
			sb.append(" " + MediaStore.MediaColumns.DATA + " like '");
			// Matches rows whose path lies under the folder; quotes are doubled and the text goes
			// through Util.escapeLikeWildcards, with backslash declared as the LIKE escape
			// character.
			sb.append(Util.escapeLikeWildcards(deletedItemDirectory.get(i).replace("'", "''")) + "/%' escape '\\'");
			if ((i > 0 && i % 100 == 0)
					|| (i == deletedItemDirectory.size() - 1)) {
				Log.d(TAG, "delete, baseUri: " + uri + ", selection: " + sb.toString());
				mAsyncQueryHandler.startDelete(0, null, uri, sb.toString(), null);
				sb = new StringBuffer();
			} else {
				sb.append(" or ");
			}
		}
	}

	private void deleteSourceFolders(List<String> list) {
	    Log.d(TAG, "deleteSourceFolders.");
		if (list == null || list.size() <= 0) {
		    Log.e(TAG, "list == null || list.size() <= 0");
			return;
		}
		
		// Deletion runs on a separate AsyncTask, and handleResult continues without waiting for
		// it.
		new AsyncTask<List<String>, Integer, Integer>() {
			protected Integer doInBackground(List<String>... params) {

			    List<String> list = params[0];
			    if (list == null) {
			        Log.e(TAG, "deleteSourceFolders, doInBackground, list == null.");
			        return null;
			    }
			    
                for (String item : list) {
                    if (TextUtils.isEmpty(item)) {
                        Log.e(TAG, "TextUtils.isEmpty(fileItem), fileItem: "
                                + item);
                        continue;
                    }
                    deleteDir(item);
                }
			    
                return null;
			}
		}.execute(list);
	}

	/**
	 * Children are visited first because File.delete only removes an empty directory. Regular
	 * files are never deleted here, so a folder that still holds a file survives, and only trees
	 * of empty folders are removed.
	 */
	private void deleteDir(String srcPath) {
		File file = new File(srcPath);
		if (file.exists() && file.isDirectory()) {
			File[] list = file.listFiles();
			if (list != null && list.length > 0) {
				for (File item : list) {
					deleteDir(item.getAbsolutePath());
				}
				boolean delete = file.delete();
				Log.d(TAG,
						"delete file [" + file.getAbsolutePath()
								+ "] " + delete
								+ ", file canRead: " + file.canRead()
								+ ", canWrite: " + file.canWrite()
								+ ", canExecute: " + file.canExecute());
			} else {
				boolean delete = file.delete();
				Log.d(TAG,
						"delete file [" + file.getAbsolutePath()
								+ "] " + delete
								+ ", file canRead: " + file.canRead()
								+ ", canWrite: " + file.canWrite()
								+ ", canExecute: " + file.canExecute());
			}
		}
	}
	
	public boolean isCancelTask() {
		return isCancelTask;
	}

	/**
	 * Only sets a flag that the loops and progress callbacks poll; it does not call
	 * AsyncTask.cancel, so a cancelled run still ends in onPostExecute with a partial map.
	 */
	public void setCancelTask(boolean isCancelTask) {
		this.isCancelTask = isCancelTask;
		cancelCryptIfNeed();
	}

    @Override
    protected void onCancelled(Map<String, String> result) {
        Log.i(TAG, "onCancelled.");
        handleResult(result);
    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        Log.i(TAG, "onPostExecute.");
        handleResult(result);
    }
    
    private void initFilePathList(List<FileInfo> sourceList) {
        if (sourceList == null) {
            Log.d(TAG, "sourceList == null.");
            return;
        }
        
        if (sourceList.size() <= 0) {
            Log.d(TAG, "sourceList.size() <= 0.");
            return;
        }
        
        LogUtil.d(TAG, "source List size: ", String.valueOf(sourceList.size()));
        
        for (FileInfo item : sourceList) {
            // Null entries and entries with empty paths are dropped, so mFilePathList can be
            // shorter than sourceList.
            if (item == null || TextUtils.isEmpty(item.filePath)) {
                continue;
            }
            
            mFilePathList.add(item.filePath);
        }
        
        LogUtil.d(TAG, "convert source Str List size: ", String.valueOf(mFilePathList.size()));
    }
    
    private void dumpPaths(String[] paths) {
        StringBuilder builder = new StringBuilder();
        // Only the last path is appended, so the log shows just that one path, or an empty string
        // for an empty array.
        for (int i = 0; i < paths.length; i++) {
            if (i == paths.length - 1) {
                builder.append(paths[i]);
            }
        }
        Log.d(TAG, "scan path info: " + builder.toString());
    }
}
