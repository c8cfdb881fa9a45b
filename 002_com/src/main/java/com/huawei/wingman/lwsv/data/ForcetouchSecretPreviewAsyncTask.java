/*
 * Lists the entries of the directory named by the first execute argument on a background thread,
 * then shows them in the list inside the given view, with directories before files and each group
 * sorted by name. The constructor binds the adapter to mDatas, and onPostExecute refills that
 * shared list on the UI thread before notifying the adapter. When the directory cannot be listed
 * or has no entries, the empty view is made visible and the list is left as it was.
 */
package com.huawei.wingman.lwsv.data;

import amigoui.widget.AmigoListView;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.vivo.wingman.lwsv.filemanager.FileIconHelper;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.Settings;
import com.vivo.wingman.lwsv.filemanager.Util;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ForcetouchSecretPreviewAsyncTask extends AsyncTask<String, Integer, ArrayList<FileInfo>>{

    private static final String TAG = "FileManager_ForcetouchSecretPreviewAsyncTask";
    /**
     * Backing list shared with the adapter by reference; it is changed only in onPostExecute, on
     * the UI thread, never from doInBackground.
     */
    private List<FileInfo> mDatas = new ArrayList<FileInfo>();
    private ForcetouchSecretListAdapter forcetouchSecretListAdapter;
    private AmigoListView mSecretList;
    private LinearLayout mEmptyView;

    public ForcetouchSecretPreviewAsyncTask(Context context, FileIconHelper fileIconHelper, View view) {
        // The passed view must contain both empty_view and secret_list, because both casts and
        // setAdapter run immediately.
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        mSecretList = (AmigoListView) view.findViewById(R.id.secret_list);
        forcetouchSecretListAdapter = new ForcetouchSecretListAdapter(context,
                R.layout.secret_item, mDatas, fileIconHelper);
        mSecretList.setAdapter(forcetouchSecretListAdapter);
    }

    @Override
    protected ArrayList<FileInfo> doInBackground(String... params) {
        // Only the first argument is read; executing with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        String filePath = params[0];
        Log.d(TAG, "ExecuteUpdateAsyncTask, doInBackground, filePath: " + filePath);

        ArrayList<FileInfo> resultList = new ArrayList<FileInfo>();

        File file = new File(filePath);
        // listFiles returns null when the path is not a directory or cannot be read; that case
        // returns an empty list, which onPostExecute treats like an empty directory.
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            Log.e(TAG, "listFiles == null.");
            return resultList;
        }

        FileInfo lFileInfo = null;
        for (File item : listFiles) {
            // The hidden-files setting is passed in for each entry when it is converted to a
            // FileInfo.
            lFileInfo = Util.GetFileInfo(item, null, Settings.instance().getShowDotAndHiddenFiles());
            Log.d(TAG, "file info: " + lFileInfo.toString());
            resultList.add(lFileInfo);
        }

        return resultList;
    }

 // When AsyncTask finish
    @Override
    protected void onPostExecute(ArrayList<FileInfo> resultList) {
        Log.d(TAG, "ExecuteUpdateAsyncTask, onPostExecute.");
        if (resultList == null) {
            Log.e(TAG, "resultList == null;");
        } else {
            Log.d(TAG, "size: " + resultList.size());
        }

        // A null or empty result only shows the empty view; mDatas and the adapter keep their
        // previous contents.
        if (null == resultList || resultList.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mDatas.clear();
            mDatas.addAll(resultList);
            // Sorting happens after the copy and before notifyDataSetChanged, so the adapter only
            // ever redraws ordered data.
            Collections.sort(mDatas, comparatorByName);
            forcetouchSecretListAdapter.notifyDataSetChanged();
        }
    }

        private Comparator comparatorByName =  new FileComparator() {
            @Override
            protected int doCompare(FileInfo object1, FileInfo object2) {
                // Names are compared with the collation rules of the Chinese locale, not by raw
                // character codes.
                Collator comparator = Collator.getInstance(Locale.CHINA);
                return comparator.compare(object1.fileName, object2.fileName);
            }
        };

     // Directories come before files; entries of the same kind are compared by doCompare
     private abstract class FileComparator implements Comparator<FileInfo> {
         @Override
         public int compare(FileInfo object1, FileInfo object2) {
             if (object1.isDir == object2.isDir) {
                 return doCompare(object1, object2);
             } else {
                 // For example, a directory compared with a file returns -1, so the directory
                 // sorts first whatever its name.
                 return object1.isDir ? -1 : 1;
             }
         }

         protected abstract int doCompare(FileInfo object1, FileInfo object2);
     }

}
