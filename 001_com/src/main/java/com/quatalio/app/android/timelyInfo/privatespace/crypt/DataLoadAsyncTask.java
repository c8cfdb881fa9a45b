/*
 * Lists the entries of one directory off the main thread and reports them through SecretCallback.
 * onDataLoadBegin runs before the work, onDataLoading runs from the background thread, and then
 * onDataLoadEnd receives the result, or onDataLoadCancelled runs instead. mFileItemList is created
 * fresh in onPreExecute and refilled in onPostExecute. The directory path must be the first
 * argument passed to execute.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

import android.os.AsyncTask;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataLoadAsyncTask extends AsyncTask<String, Integer, List<FileInfo>> {
    private String TAG = "FileManager_DataLoadAsyncTask";
    private SecretCallback mSecretCallback;
    private List<FileInfo> mFileItemList;

    public DataLoadAsyncTask(SecretCallback cb) {
        mSecretCallback = cb;
    }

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

    @Override
    protected List<FileInfo> doInBackground(String... params) {
        Log.d(TAG, "doInBackground.");
        if (mSecretCallback != null) {
            mSecretCallback.onDataLoading();
        }
        // 获取文件路径
        File[] fileArray = null;
        String currentDir = params[0];
        File currentFile = new File(currentDir);
        // A missing directory is only logged here; canRead then returns false for it, so the task
        // still ends with a null result.
        if (!currentFile.exists()) {
            Log.e(TAG, "currentDir [" + currentDir + "] not exists.");
        }

        // 获取权限
        boolean canRead = currentFile.canRead();
        if (!canRead) {
            Log.e(TAG, "currentDir [" + currentDir + "] canRead " + canRead + ".");
            return null;
        }

        // Every entry is listed, hidden names included, and entries for which FileInfo.newInstance
        // returns null are dropped.
        fileArray = currentFile.listFiles();
        if (null == fileArray) {
            Log.e(TAG, "fileArray == null.");
            return null;
        }
        List<FileInfo> list = new ArrayList<FileInfo>();

        for (File file : fileArray) {
            FileInfo item = FileInfo.newInstance(file.getAbsolutePath());
            if (null != item) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<FileInfo> result) {
        Log.d(TAG, "onPostExecute.");
        // 更新数据
        if (null != result) {
            mFileItemList.clear();
            mFileItemList.addAll(result);
        }
        Log.d(TAG, "mFileItemList size: " + mFileItemList.size());
        if (mSecretCallback != null) {
            mSecretCallback.onDataLoadEnd(mFileItemList);
        }
    }
}
