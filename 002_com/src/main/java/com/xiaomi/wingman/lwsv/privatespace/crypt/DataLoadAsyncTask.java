/*
 * Lists one directory in the background and hands the result to a SecretCallback. onPreExecute
 * creates the result list and reports the start. doInBackground builds a FileInfo for each entry
 * of the path passed as the first parameter. onPostExecute copies that result into the list and
 * reports the end, while a cancel reports through onDataLoadCancelled instead.
 */
package com.xiaomi.wingman.lwsv.privatespace.crypt;

import android.os.AsyncTask;
import android.util.Log;

import com.vivo.wingman.lwsv.filemanager.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataLoadAsyncTask extends AsyncTask<String, Integer, List<FileInfo>> {

    private List<FileInfo> mFileItemList;

    private SecretCallback mSecretCallback;

    private String TAG = "FileManager_DataLoadAsyncTask";

    public DataLoadAsyncTask(SecretCallback callback) {
        this.mSecretCallback = callback;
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
            // Runs on the background thread, unlike the other callback calls, which AsyncTask
            // makes on the UI thread.
            mSecretCallback.onDataLoading();
        }

        String filePath = params[0];

        File currentPath = new File(filePath);
        // A missing path is only logged; canRead then returns false for it, so the task still ends
        // with null.
        if (!currentPath.exists()) {
            Log.e(TAG, "currentDir [" + filePath + "] not exists.");
        }

        boolean canRead = currentPath.canRead();
        if (!canRead) {
            Log.e(TAG, "currentDir [" + filePath + "] canRead " + canRead + ".");
            return null;
        }

        File[] fileArray = currentPath.listFiles();
        if (fileArray == null) {
            Log.e(TAG, "fileArray == null.");
            return null;
        }

        // Entries for which FileInfo.newInstance returns null are dropped.
        List<FileInfo> tmpList = new ArrayList<FileInfo>();
        FileInfo fileInfo = null;

        for (File item : fileArray) {
            String absolutePath = item.getAbsolutePath();
            fileInfo = FileInfo.newInstance(absolutePath);
            if (null != fileInfo) {
                tmpList.add(fileInfo);
            }
        }
        return tmpList;
    }

    @Override
    protected void onPostExecute(List<FileInfo> result) {
        Log.d(TAG, "onPostExecute.");

        // A null result leaves the list empty as created in onPreExecute, so onDataLoadEnd always
        // gets a non-null list.
        if (result != null) {
            mFileItemList.clear();
            mFileItemList.addAll(result);
        }

        Log.d(TAG, "mFileItemList size: " + mFileItemList.size());

        if (mSecretCallback != null) {
            mSecretCallback.onDataLoadEnd(mFileItemList);
        }
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled.");
        if (mSecretCallback != null) {
            mSecretCallback.onDataLoadCancelled();
        }
    }

}
