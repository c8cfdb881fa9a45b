/*
 * Encrypts files and folders into the secret folder, or decrypts them back out of it, one file at
 * a time on an AsyncTask background thread. Afterwards it clears source folders, updates the media
 * databases and reports to a SecretCallback. doInBackground walks each source path through
 * cryptOneFile. That method queues one reflected CryptWork with FileCryptManager and blocks on
 * mLock until the progress listener posts MSG_NOTIFY_ALL, which mHandler turns into notifyAll.
 * handleResult then starts provider deletes and media scans and counts them in mLockNum; when the
 * count reaches zero, MSG_CALL_BACK runs cryptCallback. Cancellation is a flag checked between
 * files, plus a handler message that calls FileCryptManager.cancelTasks.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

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

import com.quatalio.app.android.timelyInfo.callback.ProgressListener;
import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.timelyInfo.filemanager.EditUtility;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.SecretManager;
import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;
import com.quatalio.app.android.timelyInfo.storage.StorageItem;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both completion callbacks so that scan completions and provider delete completions
 * all go through sendCallBackMsg.
 */
public class CryptAsyncTask extends AsyncTask<String, Integer, Map<String, String>> implements
        onScanCompletedCallback,
        SecretProviderAsyncQueryHandler.onAsyncQueryHandlerCallback {

    private String TAG = "FileManager_CryptAsyncTask";

    private Context mContext;

    private ContentResolver mContentResolver;

    /**
     * receives begin, progress, end, cancel and exception notifications of the crypt task
     */
    private SecretCallback mSecretCallback;

    private boolean type; // true is encrypt, false is decrypt.

    /**
     * Caller's items; only their non-empty filePath values reach mFilePathList, which is what
     * actually gets processed.
     */
    private List<FileInfo> sourceList;
    private List<String> mFilePathList;

    /**
     * Read only by checkFreeSpace when decrypting; decrypt destinations themselves come from
     * initTargetStr.
     */
    private String target;

    /**
     * Filled from the result map in one pass, so index i in both lists is one source/target pair.
     */
    private List<String> sourceResultList;
    private List<String> targetResultList;

    /**
     * Holds at most the one CryptWork just built, because doCrypt clears it before adding.
     */
    private ArrayList<Object> mCryptWorkList;

    /**
     * Files skipped because EditUtility reports them as built-in; only the count is reported in
     * onCryptEnd.
     */
    private List<String> mBuiltInResourceList;

    /**
     * Monitor the background loop waits on after queuing each file; notifyAllForCrypt releases it.
     */
    private Object mLock;

    /**
     * Outstanding provider deletes and media scans, guarded by the CryptAsyncTask.class monitor;
     * reaching zero or below posts the final callback.
     */
    private int mLockNum;

    /**
     * Absolute path the loop is waiting on; a wake-up message carrying any other path is ignored,
     * so a late notice for an earlier file cannot release the wait for the current one.
     */
    private String mCurrentCrypt;

    /**
     * Total from EditUtility.countDirFiles, passed to onCryptEnd and onCryptCancelled.
     */
    private int totalFiles;

    /**
     * Delays before the wake-up message is delivered: 100 ms after an error, 20 ms after a
     * completion.
     */
    private static final long delayMillis = 100;
    private static final long delayMillis2 = 20;

    /**
     * Checked before each top-level path, before each queued entry and on every progress event.
     */
    private boolean isCancelTask;

    /**
     * Set true by doCrypt and false by the listener's onCompleted or onError; the loop only waits
     * while it is still true.
     */
    private boolean isCrypting;

    private SecretProviderAsyncQueryHandler mAsyncQueryHandler;

    /**
     *
     * @param context Context of activity
     * @param callback receives the crypt progress and results
     * @param type encrypt or decrypt
     * @param sourceList source list
     * @param target target path, used for the free space check when decrypting
     */
    public CryptAsyncTask(Context context, SecretCallback callback, boolean type,
            List<FileInfo> sourceList, String target) {
        this.mContext = context;
        this.mSecretCallback = callback;
        this.type = type;
        this.sourceList = sourceList;
        this.target = target;
        mCryptWorkList = new ArrayList<Object>();
        mLock = new Object();
        sourceResultList = new ArrayList<String>();
        targetResultList = new ArrayList<String>();

        mContentResolver = context.getContentResolver();
        // The handler reports each finished delete back through onAsyncQueryHandlerDeleteComplete
        // on this object.
        mAsyncQueryHandler = new SecretProviderAsyncQueryHandler(mContentResolver,
                mSecretCallback, this);
        mBuiltInResourceList = new ArrayList<String>();

        mFilePathList = new ArrayList<String>();
    }

    @Override
    protected void onPreExecute() {
        Log.i(TAG, "onPreExecute.");
        // The global flag stays set until cryptCallback runs, or until handleResult gets a null
        // result.
        PrivacyManager.getInstance().setEncryptingOrDecrypting(true);

        // send begin message
        if (mSecretCallback != null) {
            mSecretCallback.onCryptBegin(type);
        }
        // Built before doInBackground starts, so the background thread only reads the finished
        // list.
        initFilePathList(sourceList);
    }

    /**
     * Skips null items and empty paths. A null or empty source list leaves mFilePathList empty, so
     * the loop does nothing and an empty map is returned.
     */
    private void initFilePathList(List<FileInfo> sourceList2) {
        if (sourceList2 == null) {
            Log.d(TAG, "sourceList == null.");
            return;
        }
        if (sourceList2.size() <= 0) {
            Log.d(TAG, "sourceList.size() <= 0.");
            return;
        }
        LogUtil.d(TAG, "source List size: ", String.valueOf(sourceList2.size()));
        for (FileInfo item : sourceList2) {
            if (item == null) {
                continue;
            }
            if (!TextUtils.isEmpty(item.filePath)) {
                mFilePathList.add(item.filePath);
            }
        }
        LogUtil.d(TAG, "convert source Str List size: ", String.valueOf(mFilePathList.size()));
    }

    @Override
    protected Map<String, String> doInBackground(String... params) {
        Log.i(TAG, "doInBackground.");

        // A null result is how handleResult tells insufficient space apart from a run that did
        // nothing; it reports it through onCryptException.
        if (!checkFreeSpace()) {
            Log.d(TAG, "isSpaceFree is false.");
            return null;
        }
        // Each top-level path gets its own queue in currentList; cryptOneFile never reads
        // targetList.
        List<String> currentList = new ArrayList<String>();
        List<String> targetList = new ArrayList<String>();
        // An array, so the anonymous listener and the loop share the same counts: [0] grows for
        // every file and directory visited, [1] is the precomputed total.
        int[] counter = new int[2];
        counter[0] = 0; // current number.
        // to span diretorys, compute files number
        counter[1] = EditUtility.countDirFiles(this.mFilePathList);
        totalFiles = counter[1];
        Log.d(TAG, "files number: "+counter[1]);
        Map<String, String> resultMap = new HashMap<String, String>();

        for (String item : mFilePathList) {
            if (isCancelTask()) {
                Log.d(TAG, "cancelled, break for each sourcelist.");
                break;
            }
            currentList.clear();
            currentList.add(item);
            targetList.clear();
            cryptOneFile(currentList, targetList, type,
                    counter, resultMap);
        }

        // Maps the absolute source path to the target path for each directory visited and each
        // file whose crypt completed. Failed and built-in files are absent.
        return resultMap;
    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        Log.i(TAG, "onPostExecute.");
        // Both normal completion and AsyncTask cancellation end up in handleResult with whatever
        // doInBackground returned.
        handleResult(result);
    }

    @Override
    protected void onCancelled(Map<String, String> result) {
        Log.i(TAG, "onCancelled.");
        handleResult(result);
    }

    private void handleResult(Map<String, String> result) {
        Log.d(TAG, "handleResult, thread id: " + Thread.currentThread().getId());
        if (result == null) {
            PrivacyManager.getInstance().setEncryptingOrDecrypting(false);
            if (mSecretCallback != null) {
                mSecretCallback.onCryptException(type, null, 0);
            }
            return;
        }

        // copy
        Map<String, String> encryptResult = new HashMap<String, String>();
        // Source and target lists are rebuilt from this copy in one pass, so they stay paired by
        // index.
        encryptResult.putAll(result);

        sourceResultList.clear();
        targetResultList.clear();

        for (Map.Entry<String, String> item : encryptResult.entrySet()) {
            Log.d(TAG, "source item: " + item.getKey() + ", target item: " + item.getValue());
            sourceResultList.add(item.getKey());
            targetResultList.add(item.getValue());
        }
        // Runs on a separate AsyncTask and is not waited for; only directories are removed there.
        deleteSourceFolders(sourceResultList);
        // update media providers
        if (type) {
            if (targetResultList.size() > 0) {
                // Reserves one count for the private scan. updateMediaProvider then adds one per
                // delete batch before any delete starts.
                initLockNum(1);
                updateMediaProvider(sourceResultList, 0);
                updatePrivateMediaProviderForEncrypt(targetResultList);
            } else {
                cryptCallback();
            }
        } else {
            // decrypt over, delete from private mediaprovider and update
            // mediaprovider
            if (targetResultList.size() > 0) {
                // MediaScannerConnection reports once per scanned path, so one count is reserved
                // per target. Example: a folder with 3 files gives 4 entries, so 4; updateLock
                // adds 1 for the single batch, making 5, before the deletes and scans count it
                // down.
                initLockNum(targetResultList.size());
                updateMediaProvider(sourceResultList, 1);
                scanFileToMediaProvider();
            } else { // nothing was decrypted
                cryptCallback();
            }
        }
    }

    private void deleteSourceFolders(final List<String> list) {
        Log.d(TAG, "deleteSourceFolders.");
        if (list == null || list.size() <= 0) {
            Log.e(TAG, "list == null || list.size() <= 0");
            return;
        }
        // Deletes off the calling thread. Each list entry is passed to deleteDir, which ignores
        // regular files.
        new AsyncTask<List<String>, Integer, Integer> () {
            @Override
            protected Integer doInBackground(List<String>... values) {
                List<String> list = values[0];
                if (list == null) {
                    Log.e(TAG, "deleteSourceFolders, doInBackground, list == null.");
                    return null;
                }
                for (String item : list) {
                    if (TextUtils.isEmpty(item)) {
                        Log.e(TAG, "TextUtils.isEmpty(fileItem), fileItem: "+ item);
                        continue;
                    }
                    deleteDir(item);
                }
                return null;
            }
        }.execute(list);
    }

    /**
     * Recurses into children first, because File.delete only removes empty directories. Regular
     * files are never deleted, so a directory still holding a file keeps existing and its delete
     * returns false.
     */
    private void deleteDir(String sPath) {
        File file = new File(sPath);
        // 判断目录或文件是否存在
        if (!file.exists()) {
            return;
        } else {
            // 只处理目录，文件保持不动
            if (file.isDirectory()) {
                // A null or empty listing means the directory can be deleted directly.
                File[] files = file.listFiles();
                // 声明目录下所有的文件 files[];
                if (files != null && files.length > 0) {
                    for (File file2 : files) {
                        // 遍历目录下所有的文件
                        deleteDir(file2.getAbsolutePath());
                        // 把每个文件用这个方法进行迭代
                    }
                    boolean result = file.delete();
                    Log.d(TAG, "delete file [" + file.getAbsolutePath() + "] " + result
                            + ", file canRead: " + file.canRead() + ", canWrite: "
                            + file.canWrite() + ", canExecute: " + file.canExecute());
                } else {
                    boolean result = file.delete();
                    Log.d(TAG, "delete file [" + file.getAbsolutePath() + "] " + result
                            + ", file canRead: " + file.canRead() + ", canWrite: "
                            + file.canWrite() + ", canExecute: " + file.canExecute());
                }
            }
        }
    }


    // counter[0]: current num | counter[1]: total num
    /**
     * @param currentList current list waiting to move
     * @param targetList move to the directory list
     * @param type true:encrypt, false:decrypt
     * @param counter the counter of file num to copy
     * @param encryptResult the map record source and encrypt result
     */
    private void cryptOneFile(List<String> currentList, List<String> targetList,
            boolean type, final int[] counter, final Map<String, String> encryptResult) {
        // currentList works as a FIFO queue. Directories append their children and map to a
        // created target directory. Each file is queued for crypt, and the loop then blocks until
        // that file's listener reports back, or up to five minutes pass.
        String source;
        String target;
        while (!currentList.isEmpty()) {
            if (isCancelTask()) {
                Log.d(TAG, "cancelled, break while sourceTmpList in cryptOneFile.");
                break;
            }

            source = currentList.get(0);
            File sourceFile = new File(source);
            // Each entry's target mirrors its path under the destination root, so nested files
            // land under the mirrored directories.
            target = initTargetStr(type, source);
            // Directories are counted too; debugCounter only logs when the count passes the
            // precomputed total.
            counter[0]++;
            debugCounter(counter, source);
            if (sourceFile.isDirectory()) {
                File targetFile = new File(target);
                if (!targetFile.exists()) {
                    boolean result = targetFile.mkdirs();
                    Log.d(TAG, "targetFile: " + target + ", mkdirs: " + result);
                }
                if (type) {
                    // Only new secret directories get read, write and execute for all users.
                    chmodDirectory(targetFile);
                }
                String[] files = sourceFile.list();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        // Children are appended behind the current entry, so the walk is
                        // breadth-first.
                        currentList.add(sourceFile + "/" + files[i]);
                    }
                }
                // Directories are recorded when they are reached, whether or not their files later
                // succeed.
                encryptResult.put(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath());
                if (mSecretCallback != null) {
                    // send being copied directory message
                    if (type) {
                        // Directory messages use 20 when encrypting and 30 when decrypting, with
                        // fixed progress 100; file progress uses 23 and 33.
                        mSecretCallback.onCrypting(new ResultInfo(
                                20, 100, sourceFile.getAbsolutePath(),
                                counter[0] + "/" + counter[1]));
                    } else {
                        mSecretCallback.onCrypting(new ResultInfo(
                                30, 100, sourceFile.getAbsolutePath(),
                                counter[0] + "/" + counter[1]));
                    }
                }

            } else {
                if (EditUtility.isBuiltInResource(source)) {
                    Log.d(TAG, "[" + source + "] is built in resource.");
                    // Built-in files are neither crypted nor put in the result map; they only
                    // raise the built-in count.
                    mBuiltInResourceList.add(source);
                } else {
                    File file = new File(target);
                    if (file.exists()) {
                        // target file is exist
                        file = new File(EditUtility.autoGenerateName(file));
                    }

                    Log.d(TAG, "source: " + sourceFile.getAbsolutePath() + ", target: "
                            + file.getAbsolutePath());

                    doCrypt(sourceFile.getAbsolutePath(), file.getAbsolutePath(), type, counter,
                            encryptResult);

                    // begin lock
                    synchronized (mLock) {
                        try {
                            Log.d(TAG, "mLock wait, isCrypting: " + isCrypting);
                            // If the listener has already cleared isCrypting, there is no wait.
                            // mCurrentCrypt is set inside the monitor before waiting, so the
                            // handler can match the wake-up message to this file.
                            if (isCrypting) {
                                mCurrentCrypt = sourceFile.getAbsolutePath();
                                // 5 * 60 * 1000 = 300000 ms; after that the loop moves on even
                                // with no notification.
                                mLock.wait(5 * 60 * 1000);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e);
                        }
                        // end lock
                    }
                }
            }
            // remove current source
            currentList.remove(0);
        }
    }

    private void debugCounter(final int[] counter, String file) {
        if (counter[0] > counter[1]) {
            Log.e(TAG, "debugCounter, current > total, current num: " + counter[0]
                    + ", current file: " + file);
        }
    }

    private void doCrypt(final String source, final String target, boolean type,
            final int[] counter, final Map<String, String> encryptResult) {
        // Set before the work is queued, so the wait check in cryptOneFile sees it unless the
        // listener has already finished.
        isCrypting = true;
        // file to file (file to directory move to former function)
        Constructor<?> cryptWorkCon = null;
        try {
            // CryptWork is reached through a constructor taking (String source, String target,
            // boolean encrypt). If the lookup fails, nothing is queued.
            cryptWorkCon = (Constructor<?>) FileCryptManager.CryptWork.getConstructor(String.class,
                    String.class, boolean.class);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }

        if (cryptWorkCon != null) {
            Object obj = null;
            try {
                obj = cryptWorkCon.newInstance(source, target, type ? true : false);
                mCryptWorkList.clear();
                mCryptWorkList.add(obj);//mCryptWorkList is single entity in CryptAsyncTask .
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        } else {
            Log.e(TAG, "CryptWorkCon == null.");
            return;
        }

        for (Object item : this.mCryptWorkList) {
            setProgressCallBack(item, type, counter, encryptResult);
        }

        // Queues the single work item, which already has its progress listener attached.
        FileCryptManager.addTasks(this.mCryptWorkList);
    }

    private void setProgressCallBack(final Object cryptWork, final boolean type,
            final int[] counter, final Map<String, String> encryptResult) {
        FileCryptManager.setProgressCallback(cryptWork, new ProgressListener() {

            @Override
            public void onProgress(String srcPath, String dstPath, boolean encrypt, long totalSize,
                    long doneSize, Object id) {
                // Example: doneSize 512 of totalSize 2048 gives 25. With totalSize 0, the double
                // division yields NaN (cast to 0) or infinity (cast to Integer.MAX_VALUE).
                int percentage = (int) ((100.0 * doneSize) / totalSize);

                String counterInfo = (counter[0] + "/" + counter[1]);
                logProgress(dstPath, percentage, counterInfo);
                if (mSecretCallback != null) {
                    if (type) {
                        mSecretCallback.onCrypting(new ResultInfo(
                                23, percentage, srcPath, counterInfo));
                    } else {
                        mSecretCallback.onCrypting(new ResultInfo(
                                33, percentage, srcPath, counterInfo));
                    }
                }

                if (isCancelTask()) {
                    Log.d(TAG, "onProgress, isCancelTask is true.");
                    // Sent on every progress event while cancelled; the handler's cancelledTask
                    // flag makes cancelTasks run only once.
                    mHandler.sendEmptyMessage(MSG_CANCEL_TASK);
                }
            }

            private void logProgress(String dstPath, int percentage, String counterInfo) {
                // Logs only at 0 or below, at 31 to 49, and at 100 or above, to keep the log
                // short.
                if (percentage <= 0 || (percentage > 30 && percentage < 50)
                        || percentage >= 100) {
                    Log.d(TAG, "crypt, onProgress, dstPath: " + dstPath
                            + ", progress: " + percentage + ", counter: " + counterInfo);
                }
            }

            @Override
            public void onError(String srcPath, String dstPath, boolean encrypt, int errorCode,
                    String errorMsg, Object id) {
                Log.e(TAG, "onError, srcPath: " + srcPath + ", dstPath: " + dstPath
                        + ", isEncrypt: " + encrypt + ", type: " + errorCode + ", message: "
                        + errorMsg);
                // A failed file is not added to encryptResult, so it is left out of the result
                // lists and the media updates.
                isCrypting = false;
                // wake up the waiting crypt loop after a short delay
                Message msg = mHandler.obtainMessage(MSG_NOTIFY_ALL, srcPath);
                mHandler.sendMessageDelayed(msg, delayMillis);
            }

            @Override
            public void onCompleted(String srcPath, String dstPath, boolean encrypt, Object id) {
                Log.d(TAG, "onCompleted, srcPath: " + srcPath + ", dstPath: " + dstPath
                        + ", isEncrypt: " + encrypt);

                if (mSecretCallback != null) {
                    Log.d(TAG, "crypt, counter info: " + counter[0] + "/" + counter[1]);
                    if (type) {
                        mSecretCallback.onCrypting(new ResultInfo(
                                23, 100, srcPath, counter[0] + "/"
                                        + counter[1]));
                    } else {
                        mSecretCallback.onCrypting(new ResultInfo(
                                33, 100, srcPath, counter[0] + "/"
                                        + counter[1]));
                    }
                }
                // Completed files are recorded under the listener's srcPath, alongside the
                // absolute directory paths put by cryptOneFile.
                encryptResult.put(srcPath, dstPath);
                isCrypting = false;
                // wake up the waiting crypt loop after a short delay
                Message msg = mHandler.obtainMessage(MSG_NOTIFY_ALL, srcPath);
                mHandler.sendMessageDelayed(msg, delayMillis2);
            }

            @Override
            public void onStart(String srcPath, String dstPath, boolean encrypt, Object id) {
                Log.d(TAG, "onStart, srcPath: " + srcPath + ", dstPath: " + dstPath
                        + ", isEncrypt: " + encrypt);
            }
        });
    }

    /**
     * get target string for one file or directory
     *
     * @param type true: encrypt, false: decrypt
     * @param source the source file or directory
     * @return target path
     */
    private String initTargetStr(boolean type, String source) {
        // Encrypting strips the first storage root that prefixes the source and appends the rest
        // to SECRET_DIR. For example, root /storage/a and source /storage/a/DCIM/x.jpg give
        // SECRET_DIR + /DCIM/x.jpg. When no root matches, the target is SECRET_DIR itself.
        String childDir = "";
        if (type) {
            for (StorageItem item : DefaultStorageManager.getInstance().getStorageList()) {
                if (source.startsWith(item.getPath())) {
                    childDir = source.substring(item.getPath().length());
                    Log.d(TAG, "source file: " + source + ", storage: " + item.getPath()
                            + ", tmpFileName: " + childDir);
                    break;
                }
            }
            return SecretManager.SECRET_DIR + childDir;
        } else {
            // Decrypting strips SECRET_DIR and appends the remainder to storage mount path 1. A
            // source outside the secret folder maps to the mount path itself.
            String secretFolder = SecretManager.SECRET_DIR;
            if (source.startsWith(secretFolder)) {
                childDir = source.substring(secretFolder.length());
            }
            Log.d(TAG, "source file: " + source + ", storage: " + secretFolder + ", tmpFileName: "
                    + childDir);
            return DefaultStorageManager.getInstance().getStorageMountPath(1)
                    + childDir;
        }
    }

    /**
     * Targets that exist as regular files; directories and missing paths are dropped. Used only in
     * the cancellation report.
     */
    private List<String> countFiles() {
        List<String> fileList = new ArrayList<String>();
        if (targetResultList == null) {
            Log.d(TAG, "targetResultList == null.");
            return fileList;
        }

        for (String item : targetResultList) {
            if (TextUtils.isEmpty(item)) {
                Log.d(TAG, "item[ " + item + " ] is empty.");
                continue;
            }
            File file = new File(item);
            if (file.exists() && file.isFile()) {
                fileList.add(item);
            }
        }

        return fileList;
    }

    /**
     * notify end or cancellation of crypt
     */
    private void cryptCallback() {
        Log.d(TAG, "cryptCallback, thread id: " + Thread.currentThread().getId());
        List<String> result = countFiles();

        if (mSecretCallback != null) {
            // Cancellation reports only the surviving target files; a normal end reports both full
            // lists plus the built-in count.
            if (isCancelTask()) {
                mSecretCallback.onCryptCancelled(type, result, totalFiles);
            } else {
                int builtInResourceNum = mBuiltInResourceList.size();
                Log.d(TAG, "builtInResourceNum: " + builtInResourceNum);
                mSecretCallback.onCryptEnd(
                        type, sourceResultList, targetResultList, totalFiles, builtInResourceNum);
            }
        }

        // Resets the flag for any reuse; setCancelTask also re-runs cancelCryptIfNeed.
        setCancelTask(false);

        PrivacyManager.getInstance().setEncryptingOrDecrypting(false);
    }

    /**
     * type 0 targets the public MediaStore and 1 the private store. Directories that are empty at
     * this point also get their rows beneath them deleted by a LIKE pattern.
     */
    private void updateMediaProvider(final List<String> fileInfoList, int type) {

        if (fileInfoList == null || fileInfoList.isEmpty()) {
            Log.e(TAG, "deleted FileInfo List == null or size <= 0");
            return;
        }

        ArrayList<String> mEmptyList = new ArrayList<String>();
        String srcs[] = new String[fileInfoList.size()];
        for (int i = 0; i < fileInfoList.size(); i++) {
            srcs[i] = fileInfoList.get(i);
            File srcFile = new File(fileInfoList.get(i));
            String[] list = srcFile.list();
            if (srcFile.isDirectory() && list != null && list.length <= 0) {
                mEmptyList.add(srcs[i]);
            }
        }
        // Counts are raised before any delete starts, so a quick completion cannot drop mLockNum
        // to zero while batches remain.
        updateLock(srcs, mEmptyList);
        delete(srcs, mEmptyList, type);
    }

    private void initLockNum(int num) {
        LogUtil.d(TAG, "initLockNum, num: ", String.valueOf(num));
        // The class-level monitor is shared with updateLockNum and sendCallBackMsg, so it spans
        // every instance.
        synchronized (CryptAsyncTask.class) {
            mLockNum = num;
        }
    }

    // one lock per delete batch issued by delete()
    private void updateLock(String[] names, ArrayList<String> emptyDir) {
        // Uses the same batch-closing rule as delete(): close at i > 0 with i % 100 == 0, or at
        // the last index. Example: 250 names close at 100, 200 and 249, adding 3; one name closes
        // at index 0, adding 1.
        if (names != null && names.length > 0) {
            for (int i = 0; i < names.length; i++) {
                if (i > 0 && i % 100 == 0 || i == names.length - 1) {
                    updateLockNum();
                }
            }
        }

        if (emptyDir != null && emptyDir.size() > 0) {
            for (int i = 0; i < emptyDir.size(); i++) {
                if (i > 0 && i % 100 == 0 || i == emptyDir.size() - 1) {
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

    private void delete(String names[], ArrayList<String> emptyDir, int type) {
        if (names == null || names.length <= 0) {
            Log.e(TAG, "names == null || names.length <= 0");
            return;
        }
        Uri uri = null;

        // Any other type value leaves uri null.
        if (type == 0) {
            uri = MediaStore.Files.getContentUri("external");
        } else if (type == 1) {
            // The private store's Files URI is found by reflection; if that fails, uri stays null
            // and the deletes are still issued.
            try {
                Class<?> PrivateMediastore = Class
                        .forName("android.provider.PrivateMediaStore$Files");
                Method method = PrivateMediastore.getMethod("getContentUri",
                        new Class[] {
                            String.class
                        });
                uri = (Uri) method.invoke(null, "external");
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }

        // MediaStore.Images.Media.DATA is the _data path column, giving selections like _data in
        // ('a','b'). Quotes are doubled to keep each path a valid SQL literal.
        StringBuilder sBuilder = new StringBuilder(MediaStore.Images.Media.DATA + " in (");
        for (int i = 0; i < names.length; i++) {
            String data = names[i];
            if (data.contains("'")) {
                data = data.replace("'", "''");
            }
            sBuilder.append("'").append(data).append("'");
            // The first batch holds indices 0 to 100 (101 paths) and later batches hold 100. Each
            // batch starts its own asynchronous delete, with token 0.
            if (i > 0 && i % 100 == 0 || i == names.length - 1) {
                sBuilder.append(")");
                Log.d(TAG, "delete, baseUri: " + uri + ", selection: " + sBuilder.toString());
                mAsyncQueryHandler.startDelete(0, null, uri, sBuilder.toString(), null);
                sBuilder = new StringBuilder(MediaStore.Images.Media.DATA + " in (");
            } else {
                sBuilder.append(",");
            }
        }

        sBuilder = new StringBuilder();
        for (int i = 0; i < emptyDir.size(); i++) {
            String dir = emptyDir.get(i);
            if (dir.contains("'")) {
                dir = dir.replace("'", "''");
            }
            // Each empty directory becomes a clause like _data like 'dir/%', joined by or and
            // batched like the names above.
            sBuilder.append(" " + MediaStore.Images.Media.DATA + " like '").append(dir)
                    .append("/%'");
            if (i > 0 && i % 100 == 0 || i == emptyDir.size() - 1) {
                Log.d(TAG, "delete, baseUri: " + uri + ", selection: " + sBuilder.toString());
                mAsyncQueryHandler.startDelete(0, null, uri, sBuilder.toString(), null);
                sBuilder = new StringBuilder();
            } else {
                sBuilder.append(" or ");
            }
        }
    }

    /**
     * cancel the running crypt tasks when hardware encryption is not supported
     */
    private void cancelCryptIfNeed() {
        // isDuplicate holds the hardware-encryption support flag. Running work is cancelled only
        // when that is unsupported and a file is still in progress.
        boolean isDuplicate = CryptUtil.isSupportHardwareEncryption();
        Log.d(TAG, "isSupportHardwareEncryption: " + isDuplicate + ", isCrypting: " + isCrypting);
        if (!isDuplicate && isCrypting) {
            Log.d(TAG, "cancel crypted.");
            mHandler.sendEmptyMessage(MSG_CANCEL_TASK);
        }
    }

    private boolean checkFreeSpace() {
        String secondaryUserPath;
        boolean flag;
        // Encrypting checks space on storage mount path 1; decrypting checks the caller's target
        // path.
        if (type) {// encrypt
            secondaryUserPath = DefaultStorageManager.getInstance().getStorageMountPath(1);
            Log.d(TAG, "internalStoragePath: " + secondaryUserPath);
            flag = CryptUtil.isSpaceFree(mFilePathList, secondaryUserPath);
        } else {// decrypt
            flag = CryptUtil.isSpaceFree(mFilePathList, this.target);
        }

        Log.d(TAG, "isSpaceFree: " + flag);

        return flag;
    }

    private static final int MSG_NOTIFY_ALL = 101;
    private static final int MSG_CANCEL_TASK = 102;
    private static final int MSG_CALL_BACK = 103;

    /**
     * A field initializer using the no-argument Handler, so it binds to the Looper of the thread
     * that constructs this task. That thread is not the background thread that waits on mLock.
     */
    private Handler mHandler = new Handler() {
        // Persists across messages, so FileCryptManager.cancelTasks runs at most once per task.
        private boolean cancelledTask = false;

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            Log.d(TAG, "mHandler, dispatchMessage, msg what info: " + msg.what);
            switch (msg.what) {
            case MSG_NOTIFY_ALL:
                String result = (String) msg.obj;
                // Ignores wake-ups for a file other than the one currently waited on.
                if (result.equals(mCurrentCrypt)) {
                    notifyAllForCrypt();
                } else {
                    Log.d(TAG, "not notify, currentCrypt: " + mCurrentCrypt + ", srcPath: "
                            + result);
                }
                break;
            case MSG_CANCEL_TASK:
                if (!cancelledTask) {
                    FileCryptManager.cancelTasks();
                }
                cancelledTask = true;
                break;
            case MSG_CALL_BACK:
                // The final report and the flag reset run on the handler's thread.
                cryptCallback();
                break;
            default:
                break;
            }
        }
    };

    private void notifyAllForCrypt() {
        Log.d(TAG, "notifyAllForCrypt.");
        // begin lock
        synchronized (mLock) {
            mLock.notifyAll();
        }
        // end lock
    }

    /**
     * Called once per finished delete batch; each call uses up one count.
     */
    @Override
    public void onAsyncQueryHandlerDeleteComplete() {
        Log.d(TAG, "onAsyncQueryHandlerDeleteComplete, thread id: "
                + Thread.currentThread().getId());
        sendCallBackMsg();
    }

    private void updatePrivateMediaProviderForEncrypt(List<String> fileInfoList) {
        // Empty entries are left null in the array handed to the scanner.
        String TARGET[] = new String[fileInfoList.size()];
        for (int i = 0; i < fileInfoList.size(); i++) {
            if (!TextUtils.isEmpty(fileInfoList.get(i))) {
                TARGET[i] = fileInfoList.get(i);
            }
        }
        scanPrivateFile(TARGET, null);
    }

    private void scanPrivateFile(String TARGET[], String SOURCE[]) {
        dumpPaths(TARGET);
        try {
            // Invokes a static scanFile(Context, String[], String[], listener) on a private
            // scanner class found by reflection. A dynamic proxy implements its listener interface
            // and forwards to OnScanCompletedListenerImpl. Any reflective failure is only logged.
            Class<?> PrivateMediaScannerConnection = Class
                    .forName("android.media.PrivateMediaScannerConnection");
            Class<?> OnScanCompletedListener = Class
                    .forName("android.media.PrivateMediaScannerConnection$OnScanCompletedListener");
            Method scanFileMethod = PrivateMediaScannerConnection.getDeclaredMethod("scanFile",
                    new Class[] {
                            Context.class, String[].class, String[].class,
                            OnScanCompletedListener
                    });
            Object l = Proxy.newProxyInstance(OnScanCompletedListener.getClassLoader(),
                    new Class[] {
                        OnScanCompletedListener
                    },
                    new OnScanCompletedListenerImpl(this, TARGET.length));
            scanFileMethod.invoke(null, new Object[] {
                    AmigoFileManagerApp.getInstance().getApplicationContext(), TARGET, SOURCE, l
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    private void scanFileToMediaProvider() {
        Log.d(TAG, "scanFileToMediaProvider.");
        try {
            String TARGET[] = targetResultList.toArray(new String[targetResultList.size()]);
            // The listener runs once per path, matching the per-target count set in handleResult.
            MediaScannerConnection.scanFile(
                    AmigoFileManagerApp.getInstance().getApplicationContext(), TARGET, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d(TAG, "media onScanCompleted, path: " + path + ", uri: "
                                    + (uri == null ? "uri == null" : uri.toString())
                                    + ", thread id: " + Thread.currentThread().getId());
                            sendCallBackMsg();
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "scanFileToMediaProvider exception.", e);
        }
    }

    /**
     * Only the last path is appended, so the log shows one path.
     */
    private void dumpPaths(String[] TARGET) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < TARGET.length; i++) {
            if (i == TARGET.length - 1) {
                sb.append(TARGET[i]);
            }
        }
        Log.d(TAG, "scan path info: " + sb.toString());
    }

    private void sendCallBackMsg() {
        synchronized (CryptAsyncTask.class) {
            // Example: from 2, the first call leaves 1; the second leaves 0 and posts
            // MSG_CALL_BACK.
            mLockNum = mLockNum - 1;
            Log.d(TAG, "countLock, mLockNum: " + mLockNum);
            if (mLockNum <= 0) {
                mHandler.sendEmptyMessage(MSG_CALL_BACK);
            }
        }
    }

    @Override
    public void onScanCompleted(String srcPath, Uri uri) {
        sendCallBackMsg();
    }

    public boolean isCancelTask() {
        return isCancelTask;
    }

    /**
     * Setting the flag also asks cancelCryptIfNeed whether to cancel the running work.
     */
    public void setCancelTask(boolean isCancelTask) {
        this.isCancelTask = isCancelTask;
        cancelCryptIfNeed();
    }

    private void chmodDirectory(File file) {
        // ownerOnly false grants each permission to all users, not just the owner.
        boolean setReadable = file.setReadable(true, false);
        boolean setWritable = file.setWritable(true, false);
        boolean setExecutable = file.setExecutable(true, false);
        Log.d(TAG, "chmodDirectory-setReadable: " + setReadable + " setWritable: " + setWritable
                + " setExecutable: " + setExecutable);
    }
}
