/*
 * Lists one directory on a background thread and shows its entries in a secret-file list, with
 * directories first and then by name. The constructor binds the list view to an adapter built over
 * mDatas. doInBackground turns each child file into a FileInfo. onPostExecute, on the UI thread,
 * refills that same mDatas in place, sorts it with comparatorByName and notifies the adapter. An
 * empty or failed listing only shows the empty view.
 */
package com.quatalio.app.android.LookWorldSmallVideo.data;

import amigoui.widget.AmigoListView;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileIconHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.Settings;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.Util;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ForcetouchSecretPreviewAsyncTask extends AsyncTask<String,Integer,ArrayList<FileInfo>>{
    private static final String TAG = "FileManager_" + ForcetouchSecretPreviewAsyncTask.class.getSimpleName();
    /**
     * Backing list handed to the adapter itself; it is cleared and refilled in place, so the
     * adapter sees new rows after notifyDataSetChanged without being rebuilt.
     */
    private List<FileInfo> mDatas = new ArrayList<FileInfo>();
    private LinearLayout mEmptyView;
    private AmigoListView mSecretList;
    private ForcetouchSecretListAdapter forcetouchSecretListAdapter;

     public ForcetouchSecretPreviewAsyncTask(Context context,FileIconHelper fileIcon,View view){
        mEmptyView = (LinearLayout)view.findViewById(R.id.empty_view);

        mSecretList = (AmigoListView)view.findViewById(R.id.secret_list);
        forcetouchSecretListAdapter = new ForcetouchSecretListAdapter(
                context,
                R.layout.secret_item,
                mDatas,
                fileIcon);
        mSecretList.setAdapter(forcetouchSecretListAdapter);
    }

    @Override
    protected ArrayList<FileInfo> doInBackground(String... params) {
        // Only the first parameter is read; it is the directory whose children are listed.
        String filePath = params[0];
        Log.d(TAG, "ExecuteUpdateAsyncTask, doInBackground, filePath: " + filePath);

        ArrayList<FileInfo> resultFileInfoList = new ArrayList<FileInfo>();
        File parent = new File(filePath);
        // File.listFiles returns null when the path is not a directory or cannot be read.
        File[] files = parent.listFiles();

        if (files == null) {
            Log.e(TAG, "listFiles == null.");
            // An empty result is returned rather than null, so onPostExecute takes its empty-view
            // branch.
            return resultFileInfoList;
        }
       for (File f : files) {
           // Entries are added in whatever order listFiles gives; sorting happens later on the UI
           // thread.
           FileInfo fileInfo = Util.GetFileInfo(f, null, Settings.instance().getShowDotAndHiddenFiles());
           Log.d(TAG, "file info: " + fileInfo.toString());
           resultFileInfoList.add(fileInfo);
       }
        return resultFileInfoList;
    }

    @Override
    protected void onPostExecute(ArrayList<FileInfo> resultList) {
        Log.d(TAG, "ExecuteUpdateAsyncTask, onPostExecute.");

        if (resultList == null) {
            Log.e(TAG, "resultList == null;");
        } else {
            Log.d(TAG, "size: " + resultList.size());
        }
        // On an empty result the empty view is shown and mDatas keeps its earlier contents
        // untouched.
        if (resultList == null || resultList.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }

        mDatas.clear();
        mDatas.addAll(resultList);
        // Sorting runs after the copy into mDatas, so the adapter only ever sees the sorted order.
        Collections.sort(mDatas, comparatorByName);
        forcetouchSecretListAdapter.notifyDataSetChanged();

    }

    /**
     * Puts directories before files and hands same-kind pairs to doCompare. For example, a
     * directory "b" against a file "a" returns -1, so "b" comes first despite its name.
     */
    private abstract class FileComparator implements Comparator<FileInfo> {
        public int compare(FileInfo object1, FileInfo object2) {

            if (object1.isDir == object2.isDir) {
                return doCompare(object1, object2);
            }

            return object1.isDir ? -1 : 1;
        }

        protected abstract int doCompare(FileInfo object1, FileInfo object2);
    }

    private Comparator comparatorByName = new FileComparator() {
        protected int doCompare(FileInfo a, FileInfo b) {
            // A fresh Collator for Locale.CHINA is fetched on each comparison, and names are
            // ordered by that locale's collation rules rather than by raw character codes.
            Collator cmp = Collator.getInstance(java.util.Locale.CHINA);
            return cmp.compare(a.fileName, b.fileName);
        }
    };
}
