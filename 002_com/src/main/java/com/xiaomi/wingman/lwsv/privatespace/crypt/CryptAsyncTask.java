/*
 * Encrypts a list of files and folders into a secret directory, or decrypts them back to storage,
 * on a background thread, then updates the media databases and reports to a SecretCallback.
 * onPreExecute marks the privacy manager busy and flattens the FileInfo list into paths.
 * doInBackground checks free space and walks each path breadth-first, creating target folders and
 * handing each regular file to FileCryptManager one at a time, blocking on mLock until the
 * progress listener, through mHandler, signals that the file is done. On the UI thread the
 * resulting source-to-target map drives folder cleanup, batched media-store deletes and scans.
 * mLockNum, guarded by the class lock, counts outstanding completions, and cryptCallback reports
 * the end or the cancellation once it drops to zero.
 */
package com.xiaomi.wingman.lwsv.privatespace.crypt;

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

import com.baidu.wingman.lwsv.ad.storage.DefaultStorageManager;
import com.baidu.wingman.lwsv.ad.storage.StorageItem;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.tt.wingman.lwsv.callback.ProgressListener;
import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;
import com.vivo.wingman.lwsv.filemanager.EditUtility;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.SecretManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Follows the AsyncTask lifecycle and also receives completions from the private media scanner and
 * from SecretProviderAsyncQueryHandler deletes; both of those paths end in sendCallBackMsg. One
 * instance handles one batch: the constructor captures the sources, the direction and the target,
 * and all later state lives in the fields.
 */
public class CryptAsyncTask extends AsyncTask<String, Integer, Map<String, String>> implements onScanCompletedCallback,
        SecretProviderAsyncQueryHandler.onAsyncQueryHandlerCallback{

    private String TAG = "FileManager_CryptAsyncTask";

    private Context mContext;
    private SecretCallback mSecretCallback;
    /**
     * true: encrypt, false: decrypt.
     */
    private boolean type;

    private List<FileInfo> sourceList;
    private String target;

    /**
     * Holds the work object handed to FileCryptManager for the current file; doCrypt clears and
     * refills it for each file.
     */
    private ArrayList<Object> mCryptWorkList;
    /**
     * sourceResultList and targetResultList are filled together from the same map entries in
     * handleResult, so index i of one pairs with index i of the other; both are passed to
     * onCryptEnd.
     */
    private List<String> sourceResultList;

    private List<String> targetResultList;
    private ContentResolver mContentResolver;
    private SecretProviderAsyncQueryHandler mAsyncQueryHandler;
    /**
     * Paths that EditUtility reports as built-in resources; they are skipped rather than crypted,
     * and only their count reaches onCryptEnd.
     */
    private List<String> mBuiltInResourceList;

    /**
     * Monitor the background loop waits on after starting each file; notifyAllForCrypt wakes it.
     */
    private Object mLock;
    /**
     * Polled by both loops in doInBackground and by onProgress; set through setCancelTask and
     * reset in cryptCallback.
     */
    private boolean isCancelTask;
    /**
     * Set in doCrypt and cleared by onError or onCompleted; if it is already false when
     * cryptOneFile reaches the wait, the wait is skipped, so a file that finishes quickly does not
     * block.
     */
    private boolean isCrypting;
    /**
     * Absolute source path of the file being waited on; MSG_NOTIFY_ALL wakes the loop only when
     * its path equals this one, so a late message for an earlier file has no effect.
     */
    private String mCurrentCrypt;

    /**
     * Total from EditUtility.countDirFiles, kept for the final callbacks after doInBackground's
     * local counter is gone.
     */
    private int totalFiles;

    /**
     * Messages handled by mHandler: wake the waiting loop, cancel the FileCryptManager tasks once,
     * and send the final callback.
     */
    private static final int MSG_NOTIFY_ALL = 101;
    private static final int MSG_CANCEL_TASK = 102;
    private static final int MSG_CALL_BACK = 103;
    /**
     * Delays in milliseconds before MSG_NOTIFY_ALL is posted: delayMillis after an error,
     * delayMillis2 after a completion.
     */
    private static final long delayMillis = 100;
    private static final long delayMillis2 = 20;

    /**
     * Non-empty file paths taken from sourceList in onPreExecute; this is the input that
     * doInBackground and checkFreeSpace read.
     */
    private List<String> mFilePathList;
    /**
     * Number of pending media provider operations before the final callback is sent.
     */
    private int mLockNum;

    /**
     * Only stores inputs and creates collections; no work starts until execute. The query handler
     * is given this task, so its delete completions come back to
     * onAsyncQueryHandlerDeleteComplete.
     */
    public CryptAsyncTask(Context context, SecretCallback secretCallback, boolean type, List<FileInfo> sourceList,
            String target) {
        this.mContext = context;
        this.mSecretCallback = secretCallback;
        this.type = type;
        this.sourceList = sourceList;
        this.target = target;
        mCryptWorkList = new ArrayList<Object>();
        this.mLock = new Object();

        sourceResultList = new ArrayList<String>();
        targetResultList = new ArrayList<String>();

        mContentResolver = context.getContentResolver();
        mAsyncQueryHandler = new SecretProviderAsyncQueryHandler(mContentResolver, mSecretCallback, this);
        mBuiltInResourceList = new ArrayList<String>();
        mFilePathList = new ArrayList<String>();
    }

    /**
     * Runs on the UI thread before doInBackground, so the busy flag and onCryptBegin are set
     * before any file is touched, and mFilePathList is filled before the background thread reads
     * it.
     */
    @Override
    protected void onPreExecute() {
        Log.i(TAG, "onPreExecute.");
        PrivacyManager.getInstance().setEncryptingOrDecrypting(true);
        if (null != mSecretCallback) {
            mSecretCallback.onCryptBegin(type);
        }
        initFilePathList(sourceList);
    }

    /**
     * Drops null items and items with an empty filePath; a null or empty list leaves mFilePathList
     * empty, and then the loop in doInBackground does nothing.
     */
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
            if (item != null && !TextUtils.isEmpty(item.filePath)) {
                mFilePathList.add(item.filePath);
            }
        }
        LogUtil.d(TAG, "convert source Str List size: ", String.valueOf(mFilePathList.size()));
    }

    /**
     * Returns null only when space is short, which handleResult reports as an exception; otherwise
     * it returns the source-to-target map, which is partial if the task was cancelled. Each
     * top-level path is fed to cryptOneFile as a one-element queue, so its whole folder tree is
     * walked before the next path starts.
     */
    @Override
    protected Map<String, String> doInBackground(String... params) {
        Log.i(TAG, "doInBackground.");
        boolean isSpaceFree = checkFreeSpace();
        if (!isSpaceFree) {
            Log.d(TAG, "isSpaceFree is false.");
            return null;
        }
        List<String> sourceTmpList = new ArrayList<String>();
        List<String> targetTmpList = new ArrayList<String>();
        /**
         * [0]: files processed so far, [1]: total number of files.
         */
        int[] counter = new int[2];
        counter[0] = 0;
        // The same array is read by the progress listener, which formats counter[0]/counter[1] for
        // the UI.
        totalFiles = counter[1] = EditUtility.countDirFiles(mFilePathList);
        Log.d(TAG, "files number: " + counter[1]);
        Map<String, String> resultMap = new HashMap<String, String>();

        for (String sourceStr : mFilePathList) {
            if (isCancelTask()) {
                Log.d(TAG, "cancelled, break for each sourcelist.");
                break;
            }
            // Both temp lists are reused for every top-level path; cryptOneFile empties
            // sourceTmpList as it goes, and targetTmpList is only cleared.
            sourceTmpList.clear();
            sourceTmpList.add(sourceStr);
            targetTmpList.clear();
            cryptOneFile(sourceTmpList, targetTmpList, type, counter, resultMap);
        }
        return resultMap;
    }

    /**
     * Encryption checks space at getStorageMountPath(1), decryption at the target given to the
     * constructor; the answer comes from CryptUtil.isSpaceFree over all source paths.
     */
    private boolean checkFreeSpace() {
        boolean isSpaceFree = true;
        if (type) {
            String internalStoragePath = DefaultStorageManager.getInstance().getStorageMountPath(1);
            Log.d(TAG, "internalStoragePath: " + internalStoragePath);
            isSpaceFree = CryptUtil.isSpaceFree(mFilePathList, internalStoragePath);
        } else {
            isSpaceFree = CryptUtil.isSpaceFree(mFilePathList, target);
        }
        Log.d(TAG, "isSpaceFree: " + isSpaceFree);
        return isSpaceFree;
    }

    /**
     * Both end states share handleResult, so a cancelled run still cleans up and reports what was
     * done.
     */
    @Override
    protected void onPostExecute(Map<String, String> result) {
        Log.i(TAG, "onPostExecute.");
        handleResult(result);
    }

    @Override
    protected void onCancelled(Map<String, String> result) {
        Log.i(TAG, "onCancelled.");
        handleResult(result);
    }

    /**
     * Runs on the UI thread. A null map means the space check failed: the busy flag is cleared and
     * onCryptException is sent, with no further work. Otherwise the map is split into aligned
     * lists, source folders are cleaned up in the background, and the media-store updates start.
     * The final callback waits until mLockNum has counted all of their completions, or is sent at
     * once when no target was produced.
     */
    private void handleResult(Map<String, String> resultMap) {
        Log.d(TAG, "handleResult, thread id: " + Thread.currentThread().getId());
        if (resultMap == null) {
            PrivacyManager.getInstance().setEncryptingOrDecrypting(false);
            if (mSecretCallback != null) {
                mSecretCallback.onCryptException(type, null, 0);
            }
            return;
        }
        // The loop iterates over a copy, so later writes to resultMap by the progress listener do
        // not touch it.
        Map<String, String> result = new HashMap<String, String>();
        result.putAll(resultMap);
        sourceResultList.clear();
        targetResultList.clear();
        Set<Map.Entry<String, String>> entrySet = result.entrySet();
        for (Map.Entry<String, String> item : entrySet) {
            Log.d(TAG, "source item: " + item.getKey() + ", target item: " + item.getValue());
            sourceResultList.add(item.getKey());
            targetResultList.add(item.getValue());
        }
        deleteSourceFolders(sourceResultList);

        if (type) {
            if (targetResultList.size() > 0) {
                // Encryption starts the count at 1, then updateMediaProvider adds one per delete
                // batch for the sources in the public store (type 0); the private scan listener
                // receives this task and the path count. initLockNum must come first because it
                // overwrites the count, while updateLock only adds to it.
                initLockNum(1);
                updateMediaProvider(sourceResultList, 0);
                updatePrivateMediaProviderForEncrypt(targetResultList);
            } else {
                cryptCallback();
            }
        } else {
            if (targetResultList.size() > 0) {
                // MediaScannerConnection calls its listener once per scanned path, so decryption
                // starts the count at the number of targets and updateMediaProvider adds one per
                // delete batch on the private store (type 1). Example: 3 targets and one batch
                // with no empty folders give 4; three scan completions and one delete completion
                // bring it to 0 and post MSG_CALL_BACK.
                initLockNum(targetResultList.size());
                updateMediaProvider(sourceResultList, 1);
                scanFileToMediaProvider();
            } else {
                cryptCallback();
            }
        }
    }

    /**
     * Scans the decrypted targets into the public media store; each per-path completion decrements
     * mLockNum through sendCallBackMsg. An exception from scanFile is only logged.
     */
    private void scanFileToMediaProvider() {
        Log.d(TAG, "scanFileToMediaProvider.");
        try {
            String[] array = targetResultList.toArray(new String[targetResultList.size()]);
            MediaScannerConnection.scanFile(AmigoFileManagerApp.getInstance().getApplicationContext(), array, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d(TAG, "media onScanCompleted, path: " + path + ", uri: "
                                    + (uri == null ? "uri == null" : uri.toString()) + ", thread id: "
                                    + Thread.currentThread().getId());
                            sendCallBackMsg();
                        }
                    });
        } catch (Exception ex) {
            Log.e(TAG, "scanFileToMediaProvider exception.", ex);
        }
    }

    /**
     * Walks one folder tree breadth-first, using sourceTmpList as a queue: the head is processed,
     * a directory appends its children, and the head is removed at the end of the pass. Every
     * entry, whether folder or file, increments counter[0]. Folders get a target folder and are
     * recorded in resultMap at once; built-in resources are skipped; regular files are crypted one
     * at a time while this thread waits for each to finish.
     */
    private void cryptOneFile(List<String> sourceTmpList, List<String> targetTmpList, boolean type, int[] counter,
            Map<String, String> resultMap) {

        while (!sourceTmpList.isEmpty()) {
            if (isCancelTask()) {
                Log.d(TAG, "cancelled, break while sourceTmpList in cryptOneFile.");
                break;
            }
            String sourceStr = sourceTmpList.get(0);
            File source = new File(sourceStr);
            String targetStr = initTargetStr(type, sourceStr);
            ++counter[0];
            debugCounter(counter, sourceStr);

            if (source.isDirectory()) {
                File targetFile = new File(targetStr);
                if (!targetFile.exists()) {
                    boolean mkdir = targetFile.mkdirs();
                    Log.d(TAG, "targetFile: " + targetStr +", mkdirs: " + mkdir);
                }

                if (type) {
                    // Encrypted target folders are opened to read, write and execute for all
                    // users, not only the owner, since the second argument is false.
                    chmodDirectory(targetFile);
                }
                // Queue the directory's children for processing
                String[] children = source.list();
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        // Children are built as source + "/" + name and queued behind the current
                        // head, so all entries of one level are processed before the level below.
                        sourceTmpList.add(source + "/" + children[i]);
                    }
                }
                // Folders enter the map as soon as they are created, so handleResult later treats
                // them as sources for folder cleanup and media-store deletes.
                resultMap.put(source.getAbsolutePath(), targetFile.getAbsolutePath());
                if (null == mSecretCallback) {
                    Log.d(TAG, "mSecretCallback == null.");
                } else if (type) {
                    mSecretCallback.onCrypting(new ResultInfo(20, 100, source.getAbsolutePath(),
                            counter[0] + "/" + counter[1]));
                } else {
                    mSecretCallback.onCrypting(new ResultInfo(30, 100, source.getAbsolutePath(),
                            counter[0] + "/" + counter[1]));
                }
            } else if (EditUtility.isBuiltInResource(sourceStr)) {
                Log.d(TAG, "[" + sourceStr +"] is built in resource.");
                mBuiltInResourceList.add(sourceStr);
            } else {
                File targetFile = new File(targetStr);
                // An existing target is not overwritten; EditUtility.autoGenerateName supplies
                // another path.
                if (targetFile.exists()) {
                    targetFile = new File(EditUtility.autoGenerateName(targetFile));
                }
                Log.d(TAG, "source: " + source.getAbsolutePath() + ", target: " + targetFile.getAbsolutePath());
                doCrypt(source.getAbsolutePath(), targetFile.getAbsolutePath(), type, counter, resultMap);

                // Wait until the progress listener reports this file as finished, or the timeout elapses
                synchronized (mLock) {
                    try {
                        Log.d(TAG, "mLock wait, isCrypting: " + isCrypting);
                        // If the listener has already cleared isCrypting, no wait happens.
                        // Otherwise the wait lasts until MSG_NOTIFY_ALL arrives for this path, or
                        // at most 300 * 1000 ms (five minutes), after which the loop moves on.
                        if (isCrypting) {
                            mCurrentCrypt = source.getAbsolutePath();
                            mLock.wait(300 * 1000);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString(), e);
                    }
                }
            }
            // The head is removed only after processing, so children appended behind it stay
            // queued; a cancel break skips this removal and leaves the rest of the queue
            // unprocessed.
            sourceTmpList.remove(0);
        } // while (!sourceTmpList.isEmpty())
    }

    /**
     * Only logs; a count above the total does not stop the run.
     */
    private void debugCounter(int[] counter, String sourceStr) {
        if (counter[0] > counter[1]) {
            Log.e(TAG, "debugCounter, current > total, current num: " + counter[0] + ", current file: " + sourceStr);
        }
    }

    /**
     * Encryption strips the first storage mount path that prefixes the source and appends the
     * remainder to SecretManager.SECRET_DIR; decryption strips SECRET_DIR and appends the
     * remainder to getStorageMountPath(1). Example: with a storage at /storage/A,
     * /storage/A/DCIM/a.jpg becomes SECRET_DIR + /DCIM/a.jpg, and decrypting that gives
     * getStorageMountPath(1) + /DCIM/a.jpg. When no prefix matches, the remainder is empty and the
     * target is the base directory itself.
     */
    private String initTargetStr(boolean type, String sourceStr) {
        String targetStr = "";
        if (type) {
            String tmpFileName = "";
            List<StorageItem> storageItemList = DefaultStorageManager.getInstance().getStorageList();
            for (StorageItem item : storageItemList) {
                if (sourceStr.startsWith(item.getPath())) {
                    tmpFileName = sourceStr.substring(item.getPath().length());
                    Log.d(TAG, "source file: " + sourceStr + ", storage: " + item.getPath() + ", tmpFileName: " + tmpFileName);
                    break;
                }
            }
            targetStr = SecretManager.SECRET_DIR + tmpFileName;
        } else {
            String tmpFileName = "";
            if (sourceStr.startsWith(SecretManager.SECRET_DIR)) {
                tmpFileName = sourceStr.substring(SecretManager.SECRET_DIR.length());
            }
            Log.d(TAG, "source file: " + sourceStr + ", storage: " + SecretManager.SECRET_DIR + ", tmpFileName: " + tmpFileName);
            targetStr = DefaultStorageManager.getInstance().getStorageMountPath(1) + tmpFileName;
        }
        return targetStr;
    }

    private void chmodDirectory(File targetFile) {
        boolean setReadable = targetFile.setReadable(true, false);
        boolean setWritable = targetFile.setWritable(true, false);
        boolean setExecutable = targetFile.setExecutable(true, false);
        Log.d(TAG, "chmodDirectory-setReadable: " + setReadable + " setWritable: " + setWritable +" setExecutable: " + setExecutable);
    }

    /**
     * Builds a FileCryptManager work item by reflection through its (String, String, boolean)
     * constructor, attaches the progress listener and queues it. It returns without waiting;
     * cryptOneFile does the waiting.
     */
    private void doCrypt(String source, String target, boolean type, int[] counter, Map<String, String> resultMap) {
        // Set before the work is queued, so a completion that arrives quickly clears the flag
        // after this write, not before it.
        isCrypting = true;
        Constructor<?> CryptWorkCon = null;
        try {
            CryptWorkCon = FileCryptManager.CryptWork.getConstructor(String.class, String.class, boolean.class);
        } catch (Exception e1) {
            Log.e(TAG, e1.toString(), e1);
        }

        if (CryptWorkCon == null) {
            Log.e(TAG, "CryptWorkCon == null.");
            return;
        }
        Object cryptWork = null;
        try {
            cryptWork = CryptWorkCon.newInstance(source, target, type);
            mCryptWorkList.clear();
            mCryptWorkList.add(cryptWork);
        } catch (Exception e2) {
            Log.e(TAG, e2.toString(), e2);
        }

        for (Object singleWork : mCryptWorkList) {
            setProgressCallBack(singleWork, type, counter, resultMap);
        }

        FileCryptManager.addTasks(mCryptWorkList);
    }

    /**
     * The listener runs on whatever thread FileCryptManager uses. It writes resultMap and
     * isCrypting and leaves the wake-up to mHandler, so notifyAll happens on the handler's thread
     * after the delay. counter is the array from doInBackground, so each report shows the current
     * position.
     */
    private void setProgressCallBack(Object singleWork, final boolean type, final int[] counter, final Map<String, String> resultMap) {
        FileCryptManager.setProgressCallback(singleWork, new ProgressListener() {

            @Override
            public void onStart(String srcPath, String dstPath, boolean isEncrypt, Object extData) {
                Log.d(TAG, "onStart, srcPath: " + srcPath + ", dstPath: " + dstPath
                        + ", isEncrypt: " + isEncrypt);
            }

            // A failed file is left out of resultMap, so it is neither cleaned up nor scanned
            // later; the loop is still woken so the next file can start.
            @Override
            public void onError(String srcPath, String dstPath, boolean isEncrypt, int type,
                    String message, Object extData) {
                Log.e(TAG, "onError, srcPath: " + srcPath + ", dstPath: " + dstPath
                        + ", isEncrypt: " + isEncrypt + ", type: " + type + ", message: "
                        + message);
                isCrypting = false;
                Message msg = mHandler.obtainMessage(MSG_NOTIFY_ALL, srcPath);
                mHandler.sendMessageDelayed(msg, delayMillis);
            }

            @Override
            public void onCompleted(String srcPath, String dstPath, boolean isEncrypt, Object extData) {
                Log.d(TAG, "onCompleted, srcPath: " + srcPath + ", dstPath: " + dstPath
                        + ", isEncrypt: " + isEncrypt);
                if (null != mSecretCallback) {
                    Log.d(TAG, "crypt, counter info: " + counter[0] +"/" + counter[1]);
                    if (type) {
                        mSecretCallback.onCrypting(new ResultInfo(23,
                                100, srcPath, counter[0] + "/" + counter[1]));
                    } else {
                        mSecretCallback.onCrypting(new ResultInfo(33,
                                100, srcPath, counter[0] + "/" + counter[1]));
                    }
                }
                // Only files that complete enter the map, as source path to target path.
                resultMap.put(srcPath, dstPath);
                isCrypting = false;
                Message msg = mHandler.obtainMessage(MSG_NOTIFY_ALL, srcPath);
                mHandler.sendMessageDelayed(msg, delayMillis2);
            }

            @Override
            public void onProgress(String srcPath, String dstPath, boolean isEncrypt, long totalSize,
                    long progress, Object extData) {
                // Percentage from bytes done; for example, 512 of 2048 gives 25. With totalSize 0
                // the double division yields Infinity or NaN, which the int cast turns into
                // Integer.MAX_VALUE or 0.
                int progressInfo = (int) (progress * 100d / totalSize);

                String counterInfo = counter[0] + "/" + counter[1];
                logProgress(dstPath, progressInfo, counterInfo);
                if (null != mSecretCallback) {
                    if (type) {
                        mSecretCallback.onCrypting(new ResultInfo(
                                23, progressInfo, srcPath, counterInfo));
                    } else {
                        mSecretCallback.onCrypting(new ResultInfo(
                                33, progressInfo, srcPath, counterInfo));
                    }
                }

                // Cancellation is passed on from here as well as from cancelCryptIfNeed; mHandler
                // calls FileCryptManager.cancelTasks only on the first message.
                if (isCancelTask()) {
                    Log.d(TAG, "onProgress, isCancelTask is true.");
                    mHandler.sendEmptyMessage(MSG_CANCEL_TASK);
                }
            }

            // Logs only at 0 or below, from 31 to 49, and at 100 or above, so each file yields a
            // few lines instead of one per progress call.
            private void logProgress(String dstPath, int progressInfo, String counterInfo) {
                if (progressInfo <= 0 || (progressInfo > 30 && progressInfo < 50) || progressInfo >= 100) {
                    Log.d(TAG, "crypt, onProgress, dstPath: " + dstPath + ", progress: " + progressInfo + ", counter: " + counterInfo);
                }
            }
        });
    }

    /**
     * Runs deleteDir for each path on a separate AsyncTask, off the UI thread, skipping empty
     * entries. The list it gets is sourceResultList itself.
     */
    private void deleteSourceFolders(final List<String> list) {
        Log.d(TAG, "deleteSourceFolders.");
        if (list != null && list.size() > 0) {
            new AsyncTask<List<String>, Integer, Integer>() {

                @Override
                protected Integer doInBackground(List<String>... lists) {
                    List<String> list = lists[0];
                    if (list == null) {
                        Log.e(TAG, "deleteSourceFolders, doInBackground, list == null.");
                        return null;
                    }
                    for (String fileItem : list) {
                        if (TextUtils.isEmpty(fileItem)) {
                            Log.e(TAG, "TextUtils.isEmpty(fileItem), fileItem: " + fileItem);
                            continue;
                        }
                        deleteDir(fileItem);
                    }
                    return null;
                }
            }.execute(list);
        } else {
            Log.e(TAG, "list == null || list.size() <= 0");
        }
    }

    /**
     * Removes only directories; regular files and missing paths return at once. Subfolders are
     * handled depth-first before the folder itself, and File.delete on a directory succeeds only
     * when the directory is empty, so a folder that still holds a file stays, as do its parents.
     * Example: folder A holding an empty folder B and a file f loses B but keeps A.
     */
    private void deleteDir(String fileItem) {
        File file = new File(fileItem);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        File[] subFiles = file.listFiles();
        if (subFiles == null || subFiles.length <= 0) {
            boolean delSuccess = file.delete();
            Log.d(TAG, "delete file [" + file.getAbsolutePath() + "] " + delSuccess + ", file canRead: "
                    + file.canRead() + ", canWrite: " + file.canWrite()
                    + ", canExecute: " + file.canExecute());
        } else {
            for (File subFile : subFiles) {
                deleteDir(subFile.getAbsolutePath());
            }

            boolean delSuccess = file.delete();
            Log.d(TAG, "delete file [" + file.getAbsolutePath() + "] " + delSuccess + ", file canRead: "
                    + file.canRead() + ", canWrite: " + file.canWrite()
                    + ", canExecute: " + file.canExecute());
        }
    }

    /**
     * Copies the encryption targets into an array for the private scanner; an empty entry leaves
     * its slot null.
     */
    private void updatePrivateMediaProviderForEncrypt(List<String> result) {

        String[] paths = new String[result.size()];
        for (int i = 0; i < result.size(); i++) {
            if (!TextUtils.isEmpty(result.get(i))) {
                paths[i] = result.get(i);
            }
        }
        scanPrivateFile(paths, null);
    }

    /**
     * Builds the array of paths to delete from the media store and the list of paths that are
     * empty directories now, reserves one lock count per delete batch with updateLock, then issues
     * the deletes. Type 0 selects the public Files store and type 1 the private one.
     */
    private void updateMediaProvider(List<String> result, int type) {
        if (result == null || result.isEmpty()) {
            Log.e(TAG, "deleted FileInfo List == null or size <= 0");
            return;
        }

        ArrayList<String> al = new ArrayList<String>();
        String[] names = new String[result.size()];
        for (int i = 0; i < result.size(); i++) {
            names[i] = result.get(i);
            File file = new File(result.get(i));
            String[] subFiles = file.list();
            // Only directories that list as empty go into al, and each one gets an extra prefix
            // delete; a non-directory lists as null and is skipped.
            if (file.isDirectory() && (subFiles != null && subFiles.length <= 0)) {
                al.add(names[i]);
            }
        }
        updateLock(names, al);
        delete(names, al, type);
    }

    /**
     * Must mirror the batching in delete exactly, with one updateLockNum per startDelete: at index
     * 100, 200, ... and at the last index. Example: 250 names give counts at 100, 200 and 249,
     * that is three batches. Running it before delete keeps the counter from reaching zero while
     * deletes are still being issued.
     */
    private void updateLock(String[] names, ArrayList<String> al) {
        if (names != null && names.length > 0) {
            for (int i = 0; i < names.length; i++) {
                if ((i > 0 && i % 100 == 0) || i == names.length - 1) {
                    updateLockNum();
                }
            }
        }

        if (al != null && al.size() > 0) {
            for (int i = 0; i < al.size(); i++) {
                if ((i > 0 && i % 100 == 0) || i == al.size() - 1) {
                    updateLockNum();
                }
            }
        }
    }

    /**
     * Deletes rows by _data in batches through the async query handler, and each batch completion
     * decrements mLockNum. The private store's content URI comes from
     * android.provider.PrivateMediaStore$Files, looked up by reflection.
     */
    private void delete(String[] names, ArrayList<String> al, int type) {
        if (names == null || names.length <= 0) {
            Log.e(TAG, "names == null || names.length <= 0");
            return;
        }

        Uri baseUri = null;
        if (type == 0) {
            baseUri = MediaStore.Files.getContentUri("external");
        } else if (type == 1) {
            try {
                Class<?> Files1 = Class.forName("android.provider.PrivateMediaStore$Files");
                Method Files_getContentUri = Files1.getMethod("getContentUri", String.class);
                baseUri = (Uri) Files_getContentUri.invoke(null, "external");
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
        StringBuilder selection = new StringBuilder("_data in (");
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            // Single quotes are doubled so the path stays one SQL string literal.
            if (name.contains("'")) {
                name = name.replace("'", "''");
            }
            selection.append("'").append(name).append("'");
            // A batch closes at i = 100, 200, ... and at the last index, so the first batch holds
            // 101 names (indexes 0 to 100) and each later full batch holds 100; the builder then
            // restarts.
            if ((i > 0 && i % 100 == 0) || i == names.length - 1) {
                selection.append(")");
                Log.d(TAG, "delete, baseUri: " + baseUri + ", selection: " + selection.toString());
                mAsyncQueryHandler.startDelete(0, null, baseUri, selection.toString(), null);
                selection = new StringBuilder("_data in (");
            } else {
                selection.append(",");
            }
        }

        selection = new StringBuilder();
        for (int i = 0; i < al.size(); i++) {
            // Each empty folder adds a _data like 'folder/%' term, joined to the others with OR,
            // so rows for anything under that folder are deleted too.
            selection.append(" _data like '").append(al.get(i).replace("'", "''")).append("/%'");
            if ((i > 0 && i % 100 == 0) || i == al.size() - 1) {
                Log.d(TAG, "delete, baseUri: " + baseUri + ", selection: " + selection.toString());
                mAsyncQueryHandler.startDelete(0, null, baseUri, selection.toString(), null);
                selection = new StringBuilder();
            } else {
                selection.append(" or ");
            }
        }
    }

    /**
     * Wakes the doInBackground thread waiting in cryptOneFile; mHandler calls it only for the file
     * currently being waited on.
     */
    private void notifyAllForCrypt() {
        Log.d(TAG, "notifyAllForCrypt.");
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }

    /**
     * Calls PrivateMediaScannerConnection.scanFile by reflection, passing a dynamic Proxy that
     * implements its listener interface and is backed by OnScanCompletedListenerImpl, which
     * receives this task and the number of paths. Any failure along the way is only logged.
     */
    private void scanPrivateFile(String[] paths, String[] mimeTypes) {
        dumpPaths(paths);
        try {
            Class<?> privateMediaScanner = Class.forName("android.media.PrivateMediaScannerConnection");
            Class<?> privateOnScanCompletedListener = Class.forName("android.media.PrivateMediaScannerConnection$OnScanCompletedListener");
            Method scanFileMethod = privateMediaScanner.getDeclaredMethod("scanFile", Context.class,
                    String[].class, String[].class, privateOnScanCompletedListener);
            Object listener = Proxy.newProxyInstance(privateOnScanCompletedListener.getClassLoader(),
                    new Class[] {privateOnScanCompletedListener},
                    new OnScanCompletedListenerImpl(CryptAsyncTask.this, paths.length));
            scanFileMethod.invoke(null, AmigoFileManagerApp.getInstance().getApplicationContext(), paths, mimeTypes, listener);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    private void dumpPaths(String[] paths) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < paths.length; i++) {
            if (i == paths.length - 1) {
                builder.append(paths[i]);
            }
        }
        Log.d(TAG, "scan path info: " + builder.toString());
    }

    public boolean isCancelTask() {
        return isCancelTask;
    }

    /**
     * Besides setting the flag that the loops poll, this asks for the running work to stop at once
     * when hardware encryption is not supported and a file is in progress; in other cases stopping
     * relies on onProgress seeing the flag.
     */
    public void setCancelTask(boolean isCancelTask) {
        this.isCancelTask = isCancelTask;
        cancelCryptIfNeed();
    }

    private void cancelCryptIfNeed() {
        boolean isSupportHardwareEncryption = CryptUtil.isSupportHardwareEncryption();
        Log.d(TAG, "isSupportHardwareEncryption: " + isSupportHardwareEncryption + ", isCrypting: " + isCrypting);
        if (!isSupportHardwareEncryption && isCrypting) {
            Log.d(TAG, "cancel crypted.");
            mHandler.sendEmptyMessage(MSG_CANCEL_TASK);
        }
    }

    /**
     * Called for private scan completions; each call releases one mLockNum count.
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {
        sendCallBackMsg();
    }

    /**
     * Sends the final report, either on mHandler's thread through MSG_CALL_BACK or directly from
     * handleResult when no target was produced. A cancelled run reports the targets that exist as
     * regular files, together with totalFiles. Otherwise onCryptEnd gets the aligned lists,
     * totalFiles and the built-in resource count. The cancel flag is then reset, and the busy flag
     * is cleared last.
     */
    private void cryptCallback() {
        Log.d(TAG, "cryptCallback, thread id: " + Thread.currentThread().getId());
        List<String> fileOnlyList = countFiles();
        if (null != mSecretCallback) {
            if (isCancelTask()) {
                mSecretCallback.onCryptCancelled(type, fileOnlyList, totalFiles);
            } else {
                int builtInResourceNum = mBuiltInResourceList.size();
                Log.d(TAG, "builtInResourceNum: " + builtInResourceNum);
                mSecretCallback.onCryptEnd(type, sourceResultList, targetResultList, totalFiles, builtInResourceNum);
            }
        }
        setCancelTask(false);

        PrivacyManager.getInstance().setEncryptingOrDecrypting(false);
    }

    /**
     * Keeps targets that exist and are regular files, dropping folders and empty entries.
     */
    private List<String> countFiles() {
        List<String> resultList = new ArrayList<String>();
        if (targetResultList == null) {
            Log.d(TAG, "targetResultList == null.");
            return resultList;
        }
        for (String item : targetResultList) {
            if (TextUtils.isEmpty(item)) {
                Log.d(TAG, "item[ " + item + " ] is empty.");
                continue;
            }
            File file = new File(item);
            if (file.exists() && file.isFile()) {
                resultList.add(item);
            }
        }
        return resultList;
    }

    /**
     * Created with the no-argument Handler constructor, so it uses the Looper of the thread that
     * constructs this task, and every message is handled on that thread.
     */
    private Handler mHandler = new Handler() {

        // Makes FileCryptManager.cancelTasks run at most once for this task, even though
        // MSG_CANCEL_TASK may arrive from every onProgress call after cancellation.
        private boolean cancelledTask;
        {
            cancelledTask = false;
        }

        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            Log.d(TAG, "mHandler, dispatchMessage, msg what info: " + msg.what);
            switch (msg.what) {
                case MSG_NOTIFY_ALL:
                    String srcPath = (String) msg.obj;
                    // Ignores a wake-up for any path other than the one being waited on.
                    if (srcPath.equals(mCurrentCrypt)) {
                        notifyAllForCrypt();
                    } else {
                        Log.d(TAG, "not notify, currentCrypt: " + mCurrentCrypt + ", srcPath: " + srcPath);
                    }
                    break;
                case MSG_CANCEL_TASK:
                    if (!cancelledTask) {
                        FileCryptManager.cancelTasks();
                    }
                    cancelledTask = true;
                    break;
                case MSG_CALL_BACK:
                    cryptCallback();
                    break;
            }
        }
    };

    /**
     * Each finished media-store delete batch releases one count.
     */
    @Override
    public void onAsyncQueryHandlerDeleteComplete() {
        Log.d(TAG, "onAsyncQueryHandlerDeleteComplete, thread id: " + Thread.currentThread().getId());
        sendCallBackMsg();
    }

    /**
     * Overwrites the counter, so it must run before updateLock adds the delete batches.
     */
    private void initLockNum(int num) {
        LogUtil.d(TAG, "initLockNum, num: ", String.valueOf(num));
        synchronized (CryptAsyncTask.class) {
            mLockNum = num;
        }
    }

    private void updateLockNum() {
        LogUtil.d(TAG, "updateLockNum, mLockNum: ", String.valueOf(mLockNum));
        synchronized (CryptAsyncTask.class) {
            ++mLockNum;
        }
    }

    /**
     * Decrements under the class lock, which all instances share; whenever the count is zero or
     * below, MSG_CALL_BACK is posted so that cryptCallback runs on mHandler's thread.
     */
    private void sendCallBackMsg() {
        synchronized (CryptAsyncTask.class) {
            --mLockNum;
            Log.d(TAG, "countLock, mLockNum: " + mLockNum);
            if (mLockNum <= 0) {
                mHandler.sendEmptyMessage(MSG_CALL_BACK);
            }
        }
    }
}
