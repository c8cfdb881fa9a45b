/*
 * Deletes a list of files and folders on a background thread, then removes the matching records
 * through the query handler. doDelete walks the source list and deleteFile recurses into folders,
 * children first. delFile deletes one path and, when a callback is set, publishes a ResultInfo
 * with a per-item percentage and an "a/b" item counter. Paths that were deleted or skipped as
 * built-in or absent go into mDeletedList, but failed paths do not. Both completion and
 * cancellation pass that list to the handler and then to the callback.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.AsyncQueryHandlerBase;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.EditUtility;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeleteAsyncTask extends AsyncTask<String, Object, Integer> {

    private String TAG = "FileManager_DeleteAsyncTask";
    
    private List<FileInfo> mSourceList;
    
    /**
     * The background thread fills this list, and onPostExecute or onCancelled reads it after
     * doInBackground has finished.
     */
    private List<FileInfo> mDeletedList;    
    
    private SecretCallback mSecretCallback;
    
    private AsyncQueryHandlerBase mAsyncQueryHandler;
    
    /**
     * Without a callback, no progress is published and no begin, end or cancel hooks fire, but
     * records are still deleted.
     */
    public DeleteAsyncTask(List<FileInfo> sourceList, AsyncQueryHandlerBase handler) {
        this.mSourceList = sourceList;
        this.mAsyncQueryHandler = handler;
        
        this.mDeletedList = new ArrayList<FileInfo>();
    }
    
    public DeleteAsyncTask(SecretCallback secretCallback, List<FileInfo> sourceList, AsyncQueryHandlerBase handler) {
        this.mSecretCallback = secretCallback;
        this.mSourceList = sourceList;
        this.mAsyncQueryHandler = handler;
        
        this.mDeletedList = new ArrayList<FileInfo>();
    }


    /**
     * countProgress holds {done, total} for the current source item and totalProgress holds
     * {index, count} for the whole list. Both are arrays so the recursion can update them in
     * place.
     */
    private void delFile(File file, int[] countProgress, List<FileInfo> deletedList, int[] totalProgress) {
        countProgress[0]++;
        boolean success = false;
        FileInfo fileinfo = FileInfo.newInstance(file.getAbsolutePath());
        // Built-in resources and paths that no longer exist are left untouched but still count as
        // deleted, so their records are removed as well.
        if (!EditUtility.isBuiltInResource(file.getAbsolutePath())
                && file.exists()) {
            success = EditUtility.deleteOrSmash(file);
            if (success) {
                deletedList.add(fileinfo);
                if (mSecretCallback != null) {
                    
                    // The percentage uses integer division. If countDirFiles returns 3, the total
                    // is 4, and the second call here gives 2 * 100 / 4 = 50.
                    this.publishProgress(new ResultInfo(
                            ResultInfo.FLAG_DELETE_SUCCESS,
                            countProgress[0] * 100 / countProgress[1], fileinfo.fileName,
                            totalProgress[0] + "/" + totalProgress[1]));
                }
            } else {
                // A failed path is not added to deletedList, so its record stays.
                Log.e(TAG, "delete file [" + fileinfo.filePath + "] " + success + ".");
                if (mSecretCallback != null) {
                    
                    this.publishProgress(new ResultInfo(
                            ResultInfo.FLAG_DELETE_FAIL,
                            countProgress[0] * 100 / countProgress[1], fileinfo.fileName,
                            totalProgress[0] + "/" + totalProgress[1]));
                }
                            
            }
        } else {
            Log.d(TAG, "isBuiltInResource or file not exist.");
            deletedList.add(fileinfo);
        }
    }

    private void deleteFile(File file, int[] countProgress, List<FileInfo> deletedList, int[] totalProgress) {
        if (file.isFile()) {
            delFile(file, countProgress, deletedList, totalProgress);
            return;
        }
        // file is directory
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!this.isCancelled()) {
                    deleteFile(f, countProgress, deletedList, totalProgress);
                } else {
                    break;
                }
            }
        }
        delFile(file, countProgress, deletedList, totalProgress);
    }
    
    
    private void deleteFilesRecord(List<FileInfo> list) {
        
        if (list != null) {
            Log.d(TAG, "deleteFilesRecord:" + list.size());
            
            if (!list.isEmpty()) {
                // An empty list is skipped, so the handler is only called when something was
                // collected.
                mAsyncQueryHandler.delete(list);
            }
        } else {
            Log.e(TAG, "deleted FileInfo List == null");
        }
    }
    
    
    private void deleteOneFile(FileInfo item, List<FileInfo> deletedList, int[] totalProgress) {
        if (item == null || TextUtils.isEmpty(item.filePath)) {
            Log.e(TAG, "item == null || TextUtils.isEmpty(item.filePath)");
            
            return;
        }
        
        File file = new File(item.filePath);
        // The extra one counts the item itself, which delFile also visits after its contents.
        long fileCount = EditUtility.countDirFiles(file) + 1;
        
        int[] countProgress = new int[]{0, (int)fileCount};

        deleteFile(file, countProgress, deletedList, totalProgress);
        
    }
    
    
    private void doDelete(List<FileInfo> sourceList, List<FileInfo> deletedList) {
        
        // totalProgress[0] is incremented before each item, so the first item reports "1/n". Null
        // or pathless items still use up an index.
        int[] totalProgress = new int[]{0, sourceList.size()};
        
        Iterator<FileInfo> iterator = sourceList.iterator();
        while (iterator.hasNext()) {
            
            // Cancellation is checked between source items here and between children in
            // deleteFile, never partway through one file.
            if (this.isCancelled()) {
                break;
            }
            
            FileInfo item = iterator.next();
            
            totalProgress[0]++;
            deleteOneFile(item, deletedList, totalProgress);
        }
    }
    
    
    private void updatePrivateMediaProvider() {
        Log.d(TAG, "updateMediaProvider.");
        deleteFilesRecord(mDeletedList);
    }
    
    
    
    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute.");
        
        if (mSecretCallback != null) {
            mSecretCallback.onDeleteFileBegin();
        }
    }
    
    
    
    @Override
    protected void onProgressUpdate(Object... values) {
        
        if (mSecretCallback != null) {
            ResultInfo result = (ResultInfo)values[0];
            
            mSecretCallback.onDeletingFile(result);
        }
    }



    @Override
    protected Integer doInBackground(String... params) {
        Log.d(TAG, "doInBackground.");
        doDelete(mSourceList, mDeletedList);
        
        return null;
    }
    
    
    @Override
    protected void onCancelled(Integer result) {
        Log.d(TAG, "onCancelled.");
        
        // Records for whatever was removed before the cancel are still deleted.
        updatePrivateMediaProvider();
        
        if (mSecretCallback != null) {
            mSecretCallback.onDeleteFileCanceled(mDeletedList);
        }
        
        super.onCancelled(result);
    }


    @Override
    protected void onPostExecute(Integer result) {
        Log.d(TAG, "onPostExecute.");
        
        updatePrivateMediaProvider();
        
        if (mSecretCallback != null) {
            mSecretCallback.onDeleteFileEnd(mDeletedList);
        }
    }
}
