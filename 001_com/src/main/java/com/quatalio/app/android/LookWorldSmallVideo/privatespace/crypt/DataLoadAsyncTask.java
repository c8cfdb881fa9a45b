/*
 * Lists one directory on a background thread and reports the result through SecretCallback.
 * onPreExecute creates the result list and signals the start, doInBackground builds a FileInfo for
 * each entry, and onPostExecute copies those entries in and signals the end. If the directory
 * cannot be read or listed, doInBackground returns null, and the load still ends normally with an
 * empty list instead of an error callback.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt;

import android.os.AsyncTask;
import android.util.Log;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataLoadAsyncTask extends AsyncTask<String, Integer, List<FileInfo>> {

    private String TAG = "FileManager_DataLoadAsyncTask";
    
    private SecretCallback mSecretCallback;
    
    private List<FileInfo> mFileItemList;
    
    
    public DataLoadAsyncTask(SecretCallback secretCallback) {
        this.mSecretCallback = secretCallback;
    }
    
    
    /**
     * AsyncTask's default onCancelled(result) calls this no-argument variant, so a cancelled load
     * reaches onDataLoadCancelled instead of onDataLoadEnd.
     */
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
            // Unlike the other hooks in this class, this one runs on the background thread.
            mSecretCallback.onDataLoading();
        }

        String currentDir = params[0];
        
        File file = new File(currentDir);
        
        // A missing directory is only logged here; the canRead check below is false for it, so the
        // method returns null.
        if (!file.exists()) {
            Log.e(TAG, "currentDir [" + currentDir + "] not exists.");
        }
        
        boolean result = file.canRead();
        if (!result) {
            Log.e(TAG, "currentDir [" + currentDir + "] canRead " + result + ".");
            
            return null;
        }
        
        File[] fileArray = file.listFiles();
        if (fileArray == null) {
            Log.e(TAG, "fileArray == null.");
            
            return null;
        }
        List<FileInfo> list = new ArrayList<FileInfo>();
        
        for (File f : fileArray) {
            
            FileInfo item = FileInfo.newInstance(f.getAbsolutePath());
            
            // Entries for which FileInfo.newInstance returns null are left out of the list.
            if (item != null) {
                list.add(item);
            }
        }
        
        return list;
    }
    
    
    @Override
    protected void onPostExecute(List<FileInfo> result) {
        Log.d(TAG, "onPostExecute.");
        
        // A null result keeps the list created in onPreExecute, so the callback gets an empty list
        // and never null.
        if (result != null) {
            mFileItemList.clear();
            mFileItemList.addAll(result);
        }
        
        Log.d(TAG, "mFileItemList size: " + mFileItemList.size());
        
        if (mSecretCallback != null) {
            mSecretCallback.onDataLoadEnd(mFileItemList);
        }
        
    }
}
