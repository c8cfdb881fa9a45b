/*
 * Deletes a list of files and directories on a background thread, reports per-file progress to an
 * optional SecretCallback, then removes the records of what was deleted through an
 * AsyncQueryHandlerBase. doDelete walks the source list, deleteOneFile sizes each item's tree,
 * deleteFile recurses depth-first, and delFile removes one path and records it in mDeletedList.
 * Whether the task finishes or is cancelled, the records collected so far are deleted through the
 * handler and the callback receives the same list.
 */
package lwsv.app.f.privatespace.crypt;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lwsv.app.f.filemanager.AsyncQueryHandlerBase;
import lwsv.app.f.filemanager.EditUtility;
import lwsv.app.f.filemanager.FileInfo;

public class DeleteAsyncTask extends AsyncTask<String, Object, Integer> {
    private String TAG = "FileManager_DeleteAsyncTask";

    private AsyncQueryHandlerBase mAsyncQueryHandler;
    private List<FileInfo> mDeletedList;
    private List<FileInfo> mSourceList;
    private SecretCallback mSecretCallback;

    /**
     * With no callback, the begin, progress and end notifications are skipped, but deletion and
     * record removal still run.
     */
    public DeleteAsyncTask(List<FileInfo> sourceList, AsyncQueryHandlerBase asyncQueryHandler) {
        mSourceList = sourceList;
        mAsyncQueryHandler = asyncQueryHandler;
        mDeletedList = new ArrayList<FileInfo>();
    }

    public DeleteAsyncTask(SecretCallback secretCallback, List<FileInfo> sourceList,
            AsyncQueryHandlerBase asyncQueryHandler) {
        mSecretCallback = secretCallback;
        mSourceList = sourceList;
        mAsyncQueryHandler = asyncQueryHandler;
        mDeletedList = new ArrayList<FileInfo>();
    }

    /**
     * deletedCount holds {entries visited so far, total expected} and is incremented before the
     * attempt, so failures advance progress too. A built-in resource or a path that no longer
     * exists counts as deleted with no disk access and no progress event. Progress is visited *
     * 100 / total in integer arithmetic, so 3 of 8 gives 37.
     */
    private void delFile(File file, int[] deletedCount, List<FileInfo> succeeded, int[] indexs) {
        deletedCount[0] = deletedCount[0] + 1;
        FileInfo item = FileInfo.newInstance(file.getAbsolutePath());
        String dstPath = file.getAbsolutePath();
        if (EditUtility.isBuiltInResource(dstPath) || !file.exists()) {
            Log.d(TAG, "isBuiltInResource or file not exist.");
            succeeded.add(item);

            return;
        }

        boolean result = EditUtility.deleteOrSmash(file);
        if (result) {
            succeeded.add(item);
            if (mSecretCallback != null) {
                ResultInfo resultInfo = new ResultInfo(ResultInfo.FLAG_DELETE_SUCCESS,
                        (deletedCount[0] * ResultInfo.COMPLETE_PERCENTAGE / deletedCount[1]),
                        item.fileName,
                        indexs[0] + "/" + indexs[1]);
                publishProgress(resultInfo);
            }
        } else {
            Log.e(TAG, "delete file [" + item.filePath + "] " + result + ".");
            if (mSecretCallback != null) {
                ResultInfo resultInfo = new ResultInfo(ResultInfo.FLAG_DELETE_FAIL,
                        (deletedCount[0] * ResultInfo.COMPLETE_PERCENTAGE / deletedCount[1]),
                        item.fileName,
                        indexs[0] + "/" + indexs[1]);
                publishProgress(resultInfo);
            }
        }
    }

    /**
     * Children are deleted before their directory so it is empty when delFile removes it. On
     * cancel the loop stops, but the directory itself still gets a delete attempt.
     */
    private void deleteFile(File f, int[] deletedCount, List<FileInfo> succeeded, int[] indexs) {
        if (f.isFile()) {
            delFile(f, deletedCount, succeeded, indexs);

            return;
        }
        File[] fileArray = f.listFiles();
        if (fileArray != null) {
            for (File file : fileArray) {
                if (isCancelled()) {
                    break;
                }
                deleteFile(file, deletedCount, succeeded, indexs);
            }
        }
        delFile(f, deletedCount, succeeded, indexs);
    }

    /**
     * An empty list skips the handler call, and a null list is only logged.
     */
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

    private void deleteOneFile(FileInfo fileInfo, List<FileInfo> deleted, int[] indexs) {
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.filePath)) {
            Log.e(TAG, "item == null || TextUtils.isEmpty(item.filePath)");

            return;
        }
        File mFile = new File(fileInfo.filePath);
        // The denominator for this item's percentage is countDirFiles plus one for the item
        // itself, so a directory for which countDirFiles reports 7 gives a total of 8.
        int count = EditUtility.countDirFiles(mFile);
        int size = 1;
        deleteFile(mFile, new int[] {0, count + size}, deleted, indexs);
    }

    private void doDelete(List<FileInfo> srcList, List<FileInfo> deleted) {
        // Holds {1-based position of the current item, item count} and is published as text such
        // as "2/5".
        int[] indexs = {0, srcList.size()};
        for (FileInfo item : srcList) {
            if (isCancelled()) {
                break;
            }
            indexs[0] = indexs[0] + 1;
            deleteOneFile(item, deleted, indexs);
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
            mSecretCallback.onDeletingFile((ResultInfo) values[0]);
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        Log.d(TAG, "doInBackground.");
        doDelete(mSourceList, mDeletedList);

        // Always returns null; the outcome travels through mDeletedList instead.
        return null;
    }

    @Override
    protected void onCancelled(Integer result) {
        Log.d(TAG, "onCancelled.");

        // Records are removed here as well, so files deleted before the cancel also have their
        // records deleted.
        updatePrivateMediaProvider();
        // updateUI
        if (mSecretCallback != null) {
            mSecretCallback.onDeleteFileCanceled(mDeletedList);
        }

        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.d(TAG, "onPostExecute.");

        updatePrivateMediaProvider();
        // updateUI
        if (mSecretCallback != null) {
            mSecretCallback.onDeleteFileEnd(mDeletedList);
        }
    }
}
