/*
 * Deletes the given FileInfo items and their directory trees on a background thread, then removes
 * the records of what was deleted through the query handler. doDelete walks the source list,
 * deleteOneFile sets up progress for one item, deleteFile handles children before their parent,
 * and delFile removes a single entry and publishes a ResultInfo. Entries removed so far collect in
 * mDeletedList, which onPostExecute and onCancelled both pass to the handler and to the callback.
 * Because of that, a cancelled run still clears the records of whatever it removed. The
 * doInBackground parameters are ignored.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.AsyncQueryHandlerBase;
import com.quatalio.app.android.timelyInfo.filemanager.EditUtility;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteAsyncTask extends AsyncTask<String, Object, Integer> {
    private String TAG = "FileManager_DeleteAsyncTask";
    private SecretCallback mSecretCallback;
    private List<FileInfo> mDeletedList;
    private AsyncQueryHandlerBase mAsyncQueryHandler;
    private List<FileInfo> mSourceList;

    public DeleteAsyncTask(SecretCallback cb, List<FileInfo> sourceList,
            AsyncQueryHandlerBase asyncQueryHandler) {
        mSecretCallback = cb;
        mSourceList = sourceList;
        mAsyncQueryHandler = asyncQueryHandler;
        mDeletedList = new ArrayList<FileInfo>();
    }

    /**
     * Without a callback no progress is published and no begin, end or cancel callbacks fire, but
     * deletion and record removal still take place.
     */
    public DeleteAsyncTask(List<FileInfo> fileItemList, AsyncQueryHandlerBase mAsyncQueryHandler2) {
        mSourceList = fileItemList;
        mAsyncQueryHandler = mAsyncQueryHandler2;
        mDeletedList = new ArrayList<FileInfo>();
    }

    private void delFile(File file, int[] fileProgress, List<FileInfo> deletedList,
            int[] itemProgress) {
        // fileProgress holds {done, total} for the current item and itemProgress holds {item
        // index, item count}. The percentage is done*100/total, so with a total of 4 the first
        // deleted entry reports 25.
        fileProgress[0] += 1;
        FileInfo item = FileInfo.newInstance(file.getAbsolutePath());
        boolean deleteResult = false;
        // Built-in resources and entries that are already gone are not deleted but are still added
        // to deletedList, so their records are removed too; no progress is published for them.
        if (!EditUtility.isBuiltInResource(file.getAbsolutePath()) && file.exists()) {
            deleteResult = EditUtility.deleteOrSmash(file);
            if (deleteResult) {
                deletedList.add(item);
                if (mSecretCallback != null) {
                    publishProgress(new ResultInfo(ResultInfo.FLAG_DELETE_SUCCESS,
                            fileProgress[0] * 100 / fileProgress[1], item.fileName, itemProgress[0]
                                    + "/" + itemProgress[1]));
                }
            } else {
                Log.e(TAG, "delete file [" + item.filePath + "] " + deleteResult + ".");
                if (mSecretCallback != null) {
                    publishProgress(new ResultInfo(ResultInfo.FLAG_DELETE_FAIL,
                            fileProgress[0] * 100 / fileProgress[1], item.fileName, itemProgress[0]
                                    + "/" + itemProgress[1]));
                }
            }
        } else {
            Log.d(TAG, "isBuiltInResource or file not exist.");
            deletedList.add(item);
        }
    }

    private void deleteFile(File file, int[] fileProgress, List<FileInfo> deletedList,
            int[] itemProgress) {
        // A directory is emptied first so that the directory itself is deleted last. A cancel
        // stops the visit to further children, but the directory's own delFile call still runs.
        if (file.isFile()) {
            delFile(file, fileProgress, deletedList, itemProgress);
        } else {
            File[] currFiles = file.listFiles();
            if (currFiles != null) {
                for (File curr : currFiles) {
                    if (isCancelled()) {
                        break;
                    }
                    deleteFile(curr, fileProgress, deletedList, itemProgress);
                }
            }
            delFile(file, fileProgress, deletedList, itemProgress);
        }
    }

    private void deleteFilesRecord(List<FileInfo> deletedList) {
        if (deletedList != null) {
            Log.d(TAG, "deleteFilesRecord:" + deletedList.size());
            if (!deletedList.isEmpty()) {
                mAsyncQueryHandler.delete(deletedList);
            }
        } else {
            Log.e(TAG, "deleted FileInfo List == null");
        }
    }

    private void deleteOneFile(FileInfo item, List<FileInfo> deletedList, int[] itemProgress) {
        if (null == item || TextUtils.isEmpty(item.filePath)) {
            Log.e(TAG, "item == null || TextUtils.isEmpty(item.filePath)");
            return;
        }

        File file = new File(item.filePath);
        int progress = 0;
        // 加1为了打破计算结果为0的情况
        int count = 0;
        count = EditUtility.countDirFiles(file);
        // fileProgress is local to each item, so the percentage starts again from 0 for every
        // source item, while itemProgress carries the overall i/n position.
        int[] fileProgress = new int[] {
                progress, count + 1
        };
        deleteFile(file, fileProgress, deletedList, itemProgress);
    }

    private void doDelete(List<FileInfo> sourceList, List<FileInfo> deletedList) {
        int[] itemProgress = {
                0, sourceList.size()
        };
        for (FileInfo item : sourceList) {
            if (isCancelled()) {
                break;
            }
            // The index is incremented before the call, so the first item reports "1/n".
            ++itemProgress[0];
            deleteOneFile(item, deletedList, itemProgress);
        }
    }

    private void updatePrivateMediaProvider() {
        Log.d(TAG, "updateMediaProvider.");
        // 删除记录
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
            // In this task only ResultInfo objects are ever published, so values[0] is always one.
            mSecretCallback.onDeletingFile((ResultInfo) values[0]);
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        Log.d(TAG, "doInBackground.");
        doDelete(mSourceList, mDeletedList);
        // The return value is not used; completion is reported through onPostExecute, which reads
        // mDeletedList.
        return null;
    }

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
