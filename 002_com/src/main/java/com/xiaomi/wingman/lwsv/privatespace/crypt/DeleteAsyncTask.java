/*
 * Deletes files and folders in the background, reports each deletion through an optional
 * SecretCallback, then removes the matching records. doDelete walks the list, deleteFile recurses
 * depth first, and delFile removes one entry and collects it in mDeletedList. On both completion
 * and cancel, that list goes to AsyncQueryHandlerBase.delete, so records match what was actually
 * removed. One counter tracks top-level items and one tracks entries within the current item.
 */
package com.xiaomi.wingman.lwsv.privatespace.crypt;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.wingman.lwsv.filemanager.AsyncQueryHandlerBase;
import com.vivo.wingman.lwsv.filemanager.EditUtility;
import com.vivo.wingman.lwsv.filemanager.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteAsyncTask extends AsyncTask<String, Object, Integer> {
    private String TAG = "FileManager_DeleteAsyncTask";
    private List<FileInfo> mSourceList;
    private List<FileInfo> mDeletedList;
    private AsyncQueryHandlerBase mAsyncQueryHandler;
    private SecretCallback mSecretCallback;

    /**
     * Without a callback no progress or begin, end and cancel events are sent, but records are
     * still deleted.
     */
    public DeleteAsyncTask(List<FileInfo> sourceList, AsyncQueryHandlerBase asyncQueryHandler) {
        this.mSourceList = sourceList;
        this.mAsyncQueryHandler = asyncQueryHandler;
        mDeletedList = new ArrayList<FileInfo>();
    }

    public DeleteAsyncTask(SecretCallback callback, List<FileInfo> sourceList,
                           AsyncQueryHandlerBase asyncQueryHandler) {
        this.mSecretCallback = callback;
        this.mSourceList = sourceList;
        this.mAsyncQueryHandler = asyncQueryHandler;
        mDeletedList = new ArrayList<FileInfo>();
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute.");

        if (mSecretCallback != null) {
            mSecretCallback.onDeleteFileBegin();
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        Log.d(TAG, "doInBackground.");

        doDelete(mSourceList, mDeletedList);

        // The result carries nothing; outcomes are read from mDeletedList.
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.d(TAG, "onPostExecute.");
        updatePrivateMediaProvider();

        if (mSecretCallback != null) {
            mSecretCallback.onDeleteFileEnd(mDeletedList);
        }
    }

    @Override
    protected void onCancelled(Integer result) {
        Log.d(TAG, "onCancelled.");

        // Records of entries deleted before the cancel are still removed.
        updatePrivateMediaProvider();

        if (mSecretCallback != null) {
            mSecretCallback.onDeleteFileCanceled(mDeletedList);
        }
        super.onCancelled(result);
    }

    private void doDelete(List<FileInfo> sourceList, List<FileInfo> deletedList) {
        // counter[0] is the 1-based index of the current top-level item and counter[1] the list
        // size, shown as a "2/5" style count.
        int[] counter = new int[]{0, sourceList.size()};
        for (FileInfo item : sourceList) {
            if (isCancelled()) {
                break;
            }
            // Incremented before deleteOneFile checks the item, so null or path-less items still
            // advance the count.
            counter[0]++;
            deleteOneFile(item, deletedList, counter);
        }
    }

    private void deleteOneFile(FileInfo item, List<FileInfo> deletedList, int[] counter) {
        if (item == null || TextUtils.isEmpty(item.filePath)) {
            Log.e(TAG, "item == null || TextUtils.isEmpty(item.filePath)");
            return;
        }

        File file = new File(item.filePath);
        // filesCounter[1] is one more than EditUtility.countDirFiles reports and is the divisor
        // for the per-item percentage.
        int[] filesCounter = new int[]{0, EditUtility.countDirFiles(file) + 1};
        deleteFile(file, filesCounter, deletedList, counter);
    }

    private void deleteFile(File file, int[] filesCounter, List<FileInfo> deletedList,
                            int[] counter) {
        // Children are deleted before their folder, so the folder is empty when its own delFile
        // runs. A cancel stops the loop, but the folder itself is still attempted.
        if (file.isFile()) {
            delFile(file, filesCounter, deletedList, counter);
        } else {
            File[] childFilePaths = file.listFiles();
            if (childFilePaths != null) {
                for (File childFilePath : childFilePaths) {
                    if (isCancelled()) {
                        break;
                    }
                    deleteFile(childFilePath, filesCounter, deletedList,
                            counter);
                }
            }
            delFile(file, filesCounter, deletedList, counter);
        }
    }

    private void delFile(File file, int[] filesCounter, List<FileInfo> deletedList, int[] counter) {
        boolean delSuccess = false;
        FileInfo fileInfo = null;
        // After this increment, entry 3 of 4 reports 3 * 100 / 4 = 75 percent.
        filesCounter[0]++;

        fileInfo = FileInfo.newInstance(file.getAbsolutePath());

        if (!EditUtility.isBuiltInResource(file.getAbsolutePath()) && file.exists()) {
            delSuccess = EditUtility.deleteOrSmash(file);
            if (delSuccess) {
                deletedList.add(fileInfo);
                if (mSecretCallback != null) {
                    publishProgress(new ResultInfo(ResultInfo.FLAG_DELETE_SUCCESS, filesCounter[0] * 100 / filesCounter[1], fileInfo.fileName,
                            counter[0] + "/" + counter[1]));
                }
            } else {
                Log.e(TAG, "delete file [" + fileInfo.filePath + "] " + delSuccess + ".");
                if (mSecretCallback != null) {
                    publishProgress(new ResultInfo(ResultInfo.FLAG_DELETE_FAIL, filesCounter[0] * 100 / filesCounter[1], fileInfo.fileName,
                            counter[0] + "/" + counter[1]));
                }
            }
        } else {
            Log.d(TAG, "isBuiltInResource or file not exist.");
            // Built-in resources and missing files are listed as deleted without touching them, so
            // their records are removed too.
            deletedList.add(fileInfo);
        }
    }


    private void updatePrivateMediaProvider() {
        Log.d(TAG, "updateMediaProvider.");

        deleteFilesRecord(mDeletedList);
    }

    private void deleteFilesRecord(List<FileInfo> fileInfos) {
        if (fileInfos != null) {
            Log.d(TAG, "deleteFilesRecord:"
                    + fileInfos.size());
            // An empty list sends nothing to the handler.
            if (!fileInfos.isEmpty()) {
                mAsyncQueryHandler.delete(fileInfos);
            }
        } else {
            Log.e(TAG, "deleted FileInfo List == null");
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (null != mSecretCallback) {
            // Each published value is a single ResultInfo at index 0.
            mSecretCallback.onDeletingFile((ResultInfo) values[0]);
        }
    }
}
