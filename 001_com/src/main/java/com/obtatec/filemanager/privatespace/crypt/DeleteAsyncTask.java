/*
 * Deletes a list of files and directories in the background, reports per-entry progress to a
 * SecretCallback, and then removes the records of what was deleted through the query handler.
 * doDelete walks the source list, deleteOneFile sets each item's progress range, deleteFile
 * recurses depth first and delFile removes a single entry. Whether the task finishes or is
 * cancelled, mDeletedList goes to AsyncQueryHandlerBase.delete and then to onDeleteFileEnd or
 * onDeleteFileCanceled. Cancellation is checked between source items and between children, so
 * entries removed before the stop stay in the reported list.
 */
package com.obtatec.filemanager.privatespace.crypt;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.obtatec.filemanager.AsyncQueryHandlerBase;
import com.obtatec.filemanager.EditUtility;
import com.obtatec.filemanager.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteAsyncTask extends AsyncTask<String, Object, Integer> {

    private String TAG = "FileManager_DeleteAsyncTask";
    private List<FileInfo> mSourceList;
    private List<FileInfo> mDeletedList;
    private AsyncQueryHandlerBase mAsyncQueryHandler;
    private SecretCallback mSecretCallback;

    public DeleteAsyncTask(SecretCallback mSecretCallback,
            List<FileInfo> sourceList, AsyncQueryHandlerBase asyncQueryHandler) {
        super();
        this.mSecretCallback = mSecretCallback;
        this.mSourceList = sourceList;
        this.mAsyncQueryHandler = asyncQueryHandler;
        mDeletedList = new ArrayList<FileInfo>();
        
    }

    /**
     * Without a callback no progress is published and no begin, end or cancel notices are sent.
     * Only the deletion and the record removal run.
     */
    public DeleteAsyncTask(List<FileInfo> sourceList, AsyncQueryHandlerBase asyncQueryHandler) {
        super();
        this.mSourceList = sourceList;
        this.mAsyncQueryHandler = asyncQueryHandler;
        mDeletedList = new ArrayList<FileInfo>();
    }

    /**
     * count[0] is how many entries of the current source item have been visited and count[1] is
     * their total, so the percentage is count[0] * 100 / count[1]; vector is the position in the
     * source list. Built-in resources and entries that no longer exist are added to deleted
     * without being touched and without a progress report, so their records are still removed.
     */
    private void delFile(File f, int[] count, List<FileInfo> deleted, int[] vector) {
        count[0]++;
        FileInfo fileDestInfo = FileInfo.newInstance(f.getAbsolutePath());
        if (!EditUtility.isBuiltInResource(f.getAbsolutePath()) && f.exists()) {
            boolean result = EditUtility.deleteOrSmash(f);
            if (result) {
                deleted.add(fileDestInfo);
                if (mSecretCallback != null) {
                    publishProgress(new ResultInfo(
                            ResultInfo.FLAG_DELETE_SUCCESS, count[0] * 100
                                    / (count[1]), fileDestInfo.fileName,
                            vector[0] + "/" + vector[1]));
                }
            } else {
                Log.e(TAG, "delete file [" + fileDestInfo.filePath + "] " + result + ".");
                if (mSecretCallback != null) {
                    publishProgress(new ResultInfo(
                            ResultInfo.FLAG_DELETE_FAIL, count[0] * 100 / (count[1]),
                            fileDestInfo.fileName, vector[0] + "/" + vector[1]));
                }
            }
        } else {
            Log.d(TAG, "isBuiltInResource or file not exist.");
            deleted.add(fileDestInfo);
        }
    }

    /**
     * Children are removed before their directory, which goes last. After a cancel the remaining
     * children are skipped, but the directory itself is still passed to delFile.
     */
    private void deleteFile(File f, int[] count, List<FileInfo> deleted,
            int[] vector) {
        if (f.isFile()) {
            delFile(f, count, deleted, vector);
        } else {
            File[] files = f.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (isCancelled()) {
                        break;
                    }
                    deleteFile(child, count, deleted, vector);
                }
            }

            delFile(f, count, deleted, vector);
        }
    }

    private void deleteFilesRecord(List<FileInfo> filesRecord) {
        if (filesRecord != null) {
            Log.d(TAG, "deleteFilesRecord:" + filesRecord.size());
            if (!filesRecord.isEmpty()) {
                mAsyncQueryHandler.delete(filesRecord);
            }
        } else {
            Log.e(TAG, "deleted FileInfo List == null");
        }
    }

    private void deleteOneFile(FileInfo item, List<FileInfo> deleted, int[] vector) {
        if (item == null || TextUtils.isEmpty(item.filePath)) {
            Log.e(TAG, "item == null || TextUtils.isEmpty(item.filePath)");
            return;
        }
        File file = new File(item.filePath);
        // count[1] adds one for the item itself to EditUtility.countDirFiles. For a folder of
        // three files for which that returns 3, the total is 4 and the four reports read 25, 50,
        // 75 and 100 percent.
        int[] count = new int[2];
        count[0] = 0;
        count[1] = EditUtility.countDirFiles(file) + 1;
        int[] countClone = count.clone();
        deleteFile(file, countClone, deleted, vector);
    }

    private void doDelete(List<FileInfo> sourceList, List<FileInfo> deleted) {
        // vector[0] is the 1-based index of the item being deleted and vector[1] is the list size,
        // shown as, for example, "2/5".
        int vector[] = new int[2];
        vector[0] = 0;
        vector[1] = sourceList.size();
        for (FileInfo item : sourceList) {
            if (isCancelled()) {
                break;
            }
            vector[0]++;
            deleteOneFile(item, deleted, vector);
        }
        return;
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
            mSecretCallback.onDeletingFile((ResultInfo) values[0]);
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        Log.d(TAG, "doInBackground.");
        doDelete(mSourceList, mDeletedList);
        return null;
    }
    
    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so the records of whatever was
     * deleted before the stop are still removed.
     */
    @Override
    protected void onCancelled(Integer result) {
        Log.d(TAG, "onCancelled.");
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
