/*
 * Lists the entries of one directory on a background thread and hands them to a SecretCallback as
 * FileInfo objects, reporting begin, loading, end and cancel events. onPreExecute creates the
 * shared result list, doInBackground builds a separate list from the path in params[0], and
 * onPostExecute copies that list into the shared one before calling onDataLoadEnd.
 */
package lwsv.app.f.privatespace.crypt;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lwsv.app.f.filemanager.FileInfo;

public class DataLoadAsyncTask extends AsyncTask<String, Integer, List<FileInfo>> {
    private String TAG = "FileManager_DataLoadAsyncTask";

    private SecretCallback mSecretCallback;
    private List<FileInfo> mFileItemList;

    public DataLoadAsyncTask(SecretCallback secretBack) {
        mSecretCallback = secretBack;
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

        // The list is created here, so onPostExecute relies on onPreExecute having run first.
        mFileItemList = new ArrayList<FileInfo>();
        if (mSecretCallback != null) {
            mSecretCallback.onDataLoadBegin();
        }
    }

    @Override
    protected List<FileInfo> doInBackground(String... params) {
        Log.d(TAG, "doInBackground.");
        if (mSecretCallback != null) {
            // Unlike this task's other callbacks, this one is invoked on the background thread
            // rather than the UI thread.
            mSecretCallback.onDataLoading();
        }

        String currentDirPath = params[0];
        File fileTmp = new File(currentDirPath);
        boolean isCurrentDirPathExist = fileTmp.exists();
        boolean isCurrentDirPathCanRead = fileTmp.canRead();
        // A missing path is only logged here; canRead is false for a path that does not exist, so
        // the next check returns null for it.
        if (!isCurrentDirPathExist) {
            Log.e(TAG, "currentDir [" + currentDirPath + "] not exists.");
        }
        if (!isCurrentDirPathCanRead) {
            Log.e(TAG, "currentDir [" + currentDirPath + "] canRead " + isCurrentDirPathCanRead + ".");
            return null;
        }

        File[] fileArray = fileTmp.listFiles();

        if (fileArray == null) {
            Log.e(TAG, "fileArray == null.");
            return null;
        }

        List<FileInfo> list = new ArrayList<FileInfo>();
        // Entries for which FileInfo.newInstance returns null are dropped, and the order is
        // whatever listFiles returns.
        for (File file : fileArray) {
            FileInfo item = FileInfo.newInstance(file.getAbsolutePath());
            if (item != null) {
                list.add(item);
            }
        }

        return list;
    }

    @Override
    protected void onPostExecute(List<FileInfo> result) {
        Log.d(TAG, "onPostExecute.");
        // On a null result the shared list stays empty, so onDataLoadEnd still fires, with an
        // empty list rather than null.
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
