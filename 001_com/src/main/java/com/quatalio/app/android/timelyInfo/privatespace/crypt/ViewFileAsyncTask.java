/*
 * Decrypts one private-space file into a target directory on a background thread and, once
 * decryption ends, opens the result for viewing. doInBackground checks the source, prepares the
 * directory, removes any stale copy, queues one decrypt job with the crypt manager, then blocks on
 * mLock. The job's listener clears isCrypting and posts a delayed message to mHandler, whose
 * dispatch calls notifyAll on mLock to release the background thread. onPreExecute and the two
 * completion callbacks bracket the work by raising and lowering the app-wide encrypting flag and
 * telling the secret callback that opening began and ended.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.callback.ProgressListener;
import com.quatalio.app.android.timelyInfo.filemanager.EditUtility;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.IntentBuilder;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * The result is the target File, or null when the source file does not exist.
 */
public class ViewFileAsyncTask extends AsyncTask<String,Integer,File> {
    private String TAG  = "FileManager_ViewFileAsyncTask";

    /**
     * Message code that the handler maps to waking the waiting background thread.
     */
    private static final int MSG_NOTIFY = 101;
    /**
     * Pause of 500 ms between a job ending and the wake-up being handled.
     */
    private static final long DELAY_MILLIS = 500;
    private Context mContext;
    private SecretCallback mSecretCallback;
    private FileInfo source;
    /**
     * Directory path; the output file name is taken from the source file's name.
     */
    private String target;
    /**
     * Set from outside through setCancelTask; when true, onPostExecute resets state but skips
     * opening the file.
     */
    private boolean isCancelTask;
    private EditUtility.ScannerClient mScannerClient;
    /**
     * Raised when a decrypt job is built and cleared by the listener on completion or error;
     * waitForCryptFinished waits only while it is true.
     */
    private boolean isCrypting;
    /**
     * Monitor shared by the background thread that waits and the handler that notifies.
     */
    private Object mLock;

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs
     * this task, so notifyAllForCrypt runs there and not on the blocked worker.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            Log.d(TAG, "mHandler, dispatchMessage, msg what info: " + msg.what);
            switch (msg.what){
                case MSG_NOTIFY:{
                    notifyAllForCrypt();
                }
                break;
            }
        }
    };

    /**
     * Only stores its arguments and creates the lock; nothing runs until the task is executed.
     */
    public ViewFileAsyncTask(Context context, SecretCallback secretCallback, FileInfo source, String target){
        this.mContext = context;
        this.mSecretCallback = secretCallback;
        this.source = source;
        this.target = target;
        this.mLock = new Object();

        mScannerClient = new EditUtility.ScannerClient(mContext);
    }

    /**
     * Builds one decrypt job by reflection on the crypt manager's job class, using a constructor
     * that takes source path, destination path and two booleans (here both false), attaches the
     * listener and hands the one-item list to the manager. If the constructor lookup fails it logs
     * and returns without queuing anything.
     */
    private void DecryptOneFile(String src , String dst){
        Constructor CryptWorkCon = null;
        // Raised before the job is queued, so a job that ends at once cannot have its clearing
        // overwritten afterwards.
        isCrypting = true;
        try {
            CryptWorkCon = FileCryptManager.CryptWork.getConstructor(String.class,String.class, boolean.class, boolean.class);
        }catch(Exception ex){
            Log.e(TAG, ex.toString(), ex);
        }
        if(CryptWorkCon == null ){
            Log.e(TAG, "CryptWorkCon == null.");
            return;
        }
        // If instantiation throws, the list stays empty, no listener is attached and the manager
        // receives an empty list.
        ArrayList taskList = new ArrayList();
        try{
            Object task = CryptWorkCon.newInstance(src,dst,false,false);
            taskList.add(task);
        }catch(Exception ex){
            Log.e(TAG, ex.toString(), ex);
        }

        for(Object o : taskList) {
            setProgressCallBack(o);
        }
        FileCryptManager.addTasks(taskList);
    }
    /**
     * The delete result is only logged; a failed delete does not stop the decryption.
     */
    private void deleteTargetFile(File targetFile) {
        boolean isDelSuccess = targetFile.delete();
        Log.d(TAG, "isDelSuccess: " + isDelSuccess);
    }
    /**
     * notifyAll must be called while holding the monitor, hence the synchronized block.
     */
    private void notifyAllForCrypt(){
        Log.d(TAG, "notifyAllForCrypt.");
        synchronized(mLock){
            mLock.notifyAll();
        }
    }
    /**
     * onCompleted and onError end the wait the same way, clearing isCrypting and then posting
     * MSG_NOTIFY after 500 ms; start and progress are only logged. The target file is therefore
     * returned whether the job succeeded or failed.
     */
    private void setProgressCallBack(Object task){
        FileCryptManager.setProgressCallback(task, new ProgressListener() {
            @Override
            public void onCompleted(String src, String dst, boolean rename, Object extra) {
                Log.d(TAG, "onCompleted, srcPath: " + src + ", dstPath: " + dst + ", isEncrypt: " + rename);

                // Cleared before posting, so a waiter that has not yet checked the flag skips
                // waiting altogether.
                isCrypting = false;
                mHandler.sendEmptyMessageDelayed(MSG_NOTIFY, DELAY_MILLIS);
            }

            @Override
            public void onError(String src, String dst, boolean rename, int type, String errMsg, Object extra) {
                Log.e(TAG, "srcPath: " + src + ", dstPath: " + dst + ", isEncrypt: " + rename + ", type: " + type +
                    ", message: " + errMsg);

                isCrypting = false;
                mHandler.sendEmptyMessageDelayed(MSG_NOTIFY, DELAY_MILLIS);
            }

            @Override
            public void onProgress(String src, String dst, boolean rename, long total, long progress, Object extra) {
                Log.d(TAG, "srcPath: " + src + ", dstPath: " + dst + ", isEncrypt: " + rename + ", totalSize: " + total +
                    ", progress: " + progress);
            }

            @Override
            public void onStart(String src, String dst, boolean rename, Object extra) {
                Log.d(TAG, "onStart, srcPath: " + src + ", dstPath: " + dst + ", isEncrypt: " + rename);
            }
        });
    }

    /**
     * Waits at most 1000 * 60 * 5 = 300000 ms, five minutes, and only if isCrypting is still true
     * once the lock is held. A timeout or an interrupt both just end the wait, and the caller then
     * returns the target file anyway.
     */
    private void waitForCryptFinished() {
        Log.d(TAG, "waitForCryptFinished.");
        synchronized(mLock){
            try{
                Log.d(TAG, "isCrypting: " + isCrypting);
                if(isCrypting){
                    mLock.wait(1000L * 60 * 5);
                }
            }catch(Exception ex){
                Log.e(TAG, ex.toString(), ex);
            }
        }
    }

    public boolean isCancelTask() {
        return isCancelTask;
    }

    @Override
    protected void onPreExecute() {
        Log.i(TAG, "onPreExecute.");
        // Lowered again in onPostExecute or onCancelled, whichever ends the task.
        PrivacyManager.getInstance().setEncryptingOrDecrypting(true);
        mSecretCallback.onOpenFileBegin();
    }

    public void setCancelTask(boolean cancelTask) {
        isCancelTask = cancelTask;
    }

    @Override
    protected File doInBackground(String... strings) {
        Log.i(TAG, "doInBackground.");
        File sourceFile = new File(source.filePath);
        File targetDir = new File(target);
        if(!sourceFile.exists()){
            Log.e(TAG, "source [" + source.filePath + "] not exists.");
            return null;
        }
        // The mkdirs result is only logged; the job still gets the path if creation fails.
        if(!targetDir.exists()){
            boolean isMkdirsSuccess = targetDir.mkdirs();
            Log.d(TAG, "targetDir: " + targetDir + " isMkdirsSuccess: " + isMkdirsSuccess);
        }
        // The output keeps the source name, e.g. target dir/out and source photo.jpg give
        // dir/out/photo.jpg.
        File targetFile = new File(targetDir, sourceFile.getName());
        // Any existing file of that name is removed first so the job writes a fresh copy.
        if(targetFile.exists()){
            deleteTargetFile(targetFile);
        }

        DecryptOneFile(source.filePath, targetFile.getAbsolutePath());
        // Blocks this worker thread until the listener's delayed notify or the five-minute
        // timeout.
        waitForCryptFinished();
        return targetFile;

    }

    /**
     * Runs instead of onPostExecute when the AsyncTask is cancelled; it resets state the same way
     * but never views the file.
     */
    @Override
    protected void onCancelled(File file) {
        Log.i(TAG, "onCancelled.");
        mSecretCallback.onOpenFileEnd();
        PrivacyManager.getInstance().setEncryptingOrDecrypting(false);
    }

    @Override
    protected void onPostExecute(File file) {
        Log.i(TAG, "onPostExecute.");
        mSecretCallback.onOpenFileEnd();
        PrivacyManager.getInstance().setEncryptingOrDecrypting(false);
        // A null result, from a missing source, or a target that does not exist is also skipped
        // silently below.
        if(isCancelTask()){
            Log.d(TAG, "is cancel task to view file.");
            return;
        }
        if(file != null && file.exists()){
            Log.d(TAG, "file info: " + file.getAbsolutePath());
            IntentBuilder.viewFile(mContext, file.getAbsolutePath(),true);
        }
    }
}
