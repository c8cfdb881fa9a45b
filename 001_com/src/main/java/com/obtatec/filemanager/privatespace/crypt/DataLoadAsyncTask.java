/*
 * Lists one directory off the main thread and hands the result to a SecretCallback. The directory
 * path is the first execute argument. doInBackground turns each child into a FileInfo and drops
 * any child for which FileInfo.newInstance returns null; onPostExecute then copies them into the
 * list created in onPreExecute before calling onDataLoadEnd. Callbacks come in the order
 * onDataLoadBegin, onDataLoading (on the background thread), then onDataLoadEnd, or
 * onDataLoadCancelled if the task is cancelled. With a null callback the task only logs.
 */
package com.obtatec.filemanager.privatespace.crypt;

import android.os.AsyncTask;
import android.util.Log;

import com.obtatec.filemanager.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataLoadAsyncTask extends AsyncTask<String, Integer, List<FileInfo>> {
    private String TAG = "FileManager_DataLoadAsyncTask";
    private List<FileInfo> mFileItemList;
    private SecretCallback mSecretCallback;
    
    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled.");
        if (mSecretCallback != null) {
            mSecretCallback.onDataLoadCancelled();
        }
    }
    
    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute.");
        mFileItemList = new ArrayList<FileInfo>();
        if (mSecretCallback != null) {
            mSecretCallback.onDataLoadBegin();
        }
    }

    public DataLoadAsyncTask(SecretCallback callback) {
        super();
        this.mSecretCallback = callback;
    }

    @Override
    protected List<FileInfo> doInBackground(String... params) {
        Log.d(TAG, "doInBackground.");
        if (mSecretCallback != null) {
            mSecretCallback.onDataLoading();
        }
        String currentDir = params[0];
        // init current dir
        File file = new File(currentDir);
        // A missing directory is only logged here. The canRead check below then fails for it, so
        // the task still ends with a null result.
        if (!file.exists()) {
            Log.e(TAG, "currentDir [" + currentDir + "] not exists.");
        }
        boolean canRead = file.canRead();
        if (!canRead) {
            Log.e(TAG, "currentDir [" + currentDir + "] canRead " + canRead + ".");
            return null;
        }

        // init file info list
        File[] fileArray = file.listFiles();
        if (fileArray == null) {
            Log.e(TAG, "fileArray == null.");
            return null;
        }
        List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
        for (File f : fileArray) {
            FileInfo item = FileInfo.newInstance(f.getAbsolutePath());
            if (item != null) {
                fileInfoList.add(item);   
            }
        }
        return fileInfoList;
    }

    @Override
    protected void onPostExecute(List<FileInfo> fileInfoList) {
        Log.d(TAG, "onPostExecute.");
        // A null result leaves the list empty rather than null, so onDataLoadEnd always receives a
        // list.
        if (fileInfoList != null) {
            mFileItemList.clear();
            mFileItemList.addAll(fileInfoList);
        }
        Log.d(TAG, "mFileItemList size: " + mFileItemList.size());
        if (mSecretCallback != null) {
            mSecretCallback.onDataLoadEnd(mFileItemList);
        }
    }

}
