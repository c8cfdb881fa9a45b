/*
 * Decrypts one file into a target directory on a background thread, then opens the result for
 * viewing. onPreExecute marks PrivacyManager as busy and signals the callback that opening has
 * begun. doInBackground queues a crypt work on FileCryptManager and then blocks on mLock. The
 * progress listener attached to that work posts MSG_NOTIFY to mHandler, which wakes the waiting
 * thread. onPostExecute and onCancelled both end the callback and clear the busy flag, and only
 * onPostExecute opens the decrypted file, unless setCancelTask(true) was called.
 */
package com.xiaomi.wingman.lwsv.privatespace.crypt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tt.wingman.lwsv.callback.ProgressListener;
import com.vivo.wingman.lwsv.filemanager.EditUtility;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.IntentBuilder;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class ViewFileAsyncTask extends AsyncTask<String, Integer, File> {

    private String TAG = "FileManager_" + ViewFileAsyncTask.class.getSimpleName();

    private Context mContext;
    private SecretCallback mSecretCallback;
    private FileInfo source;
    private String target;
    /**
     * Monitor shared by the background thread, which waits on it in waitForCryptFinished, and by
     * the handler, which notifies it once the crypt work ends.
     */
    private Object mLock;
    /**
     * Set from outside through setCancelTask; only onPostExecute reads it, to skip opening the
     * decrypted file.
     */
    private boolean isCancelTask;
    private EditUtility.ScannerClient mScannerClient;

    public ViewFileAsyncTask(Context context, SecretCallback secretCallback, FileInfo source, String target) {
        mContext = context;
        mSecretCallback = secretCallback;
        this.source = source;
        this.target = target;
        mLock = new Object();
        mScannerClient = new EditUtility.ScannerClient(mContext);
    }

    @Override
    protected void onPreExecute() {
        Log.i(TAG, "onPreExecute.");
        // The busy flag raised here is lowered in both onPostExecute and onCancelled, so either
        // way the task finishes it is released.
        PrivacyManager.getInstance().setEncryptingOrDecrypting(true);

        mSecretCallback.onOpenFileBegin();
    }

    /**
     * return file target path
     * 解密文件,并返回文件,以便后续打开操作(如文件预览)
     */
    @SuppressLint("LongLogTag")
    @Override
    protected File doInBackground(String... params) {
        Log.i(TAG, "doInBackground.");
        // The params argument is ignored; the source and target both come from the constructor.
        File sourceFile = new File(source.filePath);
        File targetDir = new File(target);
        if (!sourceFile.exists()) {
            Log.e(TAG, "source [" + source.filePath + "] not exists.");
            return null;
        }

        if (!targetDir.exists()) {
            // A failed mkdirs is only logged; decryption still goes ahead, and any failure shows
            // up later as a missing result file.
            boolean isMkdirsSuccess = targetDir.mkdirs();
            Log.d(TAG, "targetDir: " + targetDir + " isMkdirsSuccess: " + isMkdirsSuccess);
        }

        // The decrypted copy keeps the source file's name inside targetDir, e.g. source a/b.jpg
        // with target /x gives /x/b.jpg.
        File targetFile = new File(targetDir, sourceFile.getName());
        // 如果目标文件已经存在,删除已经存在的文件
        if (targetFile.exists()) {
            // With an old copy removed, the result.exists() check in onPostExecute reflects this
            // decryption rather than an earlier one.
            deleteTargetFile(targetFile);
        }

        DecryptOneFile(source.filePath, targetFile.getAbsolutePath());
        // Blocks until the listener reports completion or error, or until five minutes pass;
        // targetFile is returned either way, so a timed-out or failed run yields a path that may
        // not exist.
        waitForCryptFinished();
        return targetFile;
    }

    @SuppressLint("LongLogTag")
    private void deleteTargetFile(File targetFile) {
        boolean isDelSuccess = targetFile.delete();
        Log.d(TAG, "isDelSuccess: " + isDelSuccess);
    }

    @Override
    @SuppressLint("LongLogTag")
    protected void onPostExecute(File result) {
        Log.i(TAG, "onPostExecute.");
        mSecretCallback.onOpenFileEnd();
        PrivacyManager.getInstance().setEncryptingOrDecrypting(false);
        // 判断是否是取消解密任务
        if (isCancelTask()) {
            Log.d(TAG, "is cancel task to view file.");
            return;
        }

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

    private boolean isCrypting;

    /**
     * try to decrypt/crypt one file
     */
    private void DecryptOneFile(String source, String target) {
        // Raised before the work is queued so that waitForCryptFinished knows to block; the
        // listener clears it again.
        isCrypting = true;

        Constructor<?> CryptWorkCon = null;
        try {
            // CryptWork is used through reflection with a (String, String, boolean, boolean)
            // constructor, and both flags are passed as false.
            CryptWorkCon = FileCryptManager.CryptWork.getConstructor(String.class, String.class, boolean.class, boolean.class);
        } catch (Exception e1) {
            Log.e(TAG, e1.toString(), e1);
        }
        if (CryptWorkCon == null) {
            Log.e(TAG, "CryptWorkCon == null.");
            return;
        }

        ArrayList<Object> cryptWorks = new ArrayList<Object>();
        try {
            Object cryptWork = CryptWorkCon.newInstance(source, target, false, false);
            cryptWorks.add(cryptWork);
        } catch (Exception e2) {
            Log.e(TAG, e2.toString(), e2);
        }
        // If instantiation failed, the list is empty, no listener is attached, and an empty list
        // is still passed to addTasks.
        for (Object singleWork : cryptWorks) {
            setProgressCallBack(singleWork);
        }
        FileCryptManager.addTasks(cryptWorks);
    }

    private static final int MSG_NOTIFY = 101;
    private static final long DELAY_MILLIS = 500;

    /**
     * onCompleted and onError both clear isCrypting and post MSG_NOTIFY with a 500 ms delay, and
     * handling that message calls notifyAllForCrypt; onStart and onProgress only log.
     */
    private void setProgressCallBack(final Object singleWork) {
        FileCryptManager.setProgressCallback(singleWork, new ProgressListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onStart(String srcPath, String dstPath, boolean isEncrypt, Object extData) {
                Log.d(TAG, "onStart, srcPath: " + srcPath + ", dstPath: " + dstPath + ", isEncrypt: " + isEncrypt);
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onCompleted(String srcPath, String dstPath, boolean isEncrypt, Object extData) {
                Log.d(TAG, "onCompleted, srcPath: " + srcPath + ", dstPath: " + dstPath + ", isEncrypt: " + isEncrypt);
                isCrypting = false;

                mHandler.sendEmptyMessageDelayed(MSG_NOTIFY, DELAY_MILLIS);
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onProgress(String srcPath, String dstPath, boolean isEncrypt, long totalSize, long progress, Object obj) {
                Log.d(TAG, "srcPath: " + srcPath + ", dstPath: " + dstPath + ", isEncrypt: " + isEncrypt + ", totalSize: " + totalSize + ", progress: " + progress);
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onError(String srcPath, String dstPath, boolean isEncrypt, int type, String message, Object extData) {
                Log.e(TAG, "srcPath: " + srcPath + ", dstPath: " + dstPath + ", isEncrypt: " + isEncrypt + ", type: " + type + ", message: " + message);
                isCrypting = false;
                mHandler.sendEmptyMessageDelayed(MSG_NOTIFY, DELAY_MILLIS);
            }
        });
    }

    /**
     * 等待加解密任务完成
     */
    @SuppressLint("LongLogTag")
    private void waitForCryptFinished() {
        Log.d(TAG, "waitForCryptFinished.");
        synchronized (mLock) {
            try {
                Log.d(TAG, "isCrypting: " + isCrypting);
                if (isCrypting) {
                    // 300000 ms is the five-minute upper bound; if isCrypting is already false,
                    // the wait is skipped entirely.
                    mLock.wait(300000);  // wait 5 min
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    @SuppressLint("LongLogTag")
    private void notifyAllForCrypt() {
        Log.d(TAG, "notifyAllForCrypt.");
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }

    public boolean isCancelTask() {
        return isCancelTask;
    }

    public void setCancelTask(boolean cancelTask) {
        this.isCancelTask = cancelTask;
    }

    /**
     * Built with the no-argument Handler constructor when the task is constructed, so it is bound
     * to that thread's Looper and handles MSG_NOTIFY there, not on the background thread that is
     * waiting.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("LongLogTag")
        @Override
        public void dispatchMessage(Message msg) {
            // The switch runs after normal dispatch; any message other than MSG_NOTIFY is only
            // logged.
            super.dispatchMessage(msg);
            Log.d(TAG, "mHandler, dispatchMessage, msg what info: " + msg.what);
            switch (msg.what) {
                case MSG_NOTIFY:
                    notifyAllForCrypt();
                    break;
            }
        }
    };
}
