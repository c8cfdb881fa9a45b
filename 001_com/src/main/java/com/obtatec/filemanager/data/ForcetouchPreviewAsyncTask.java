/*
 * Lists one directory on a background thread and shows the entries in a preview list, with loading
 * and empty views. The constructor finds the three views in the given layout and attaches a
 * ForcetouchPreviewAdapter to mFileNameList. execute takes four parameters in this order: a
 * FileCategoryHelper, a FileViewInteractionHub, a source directory string that may be null, and
 * the path. doInBackground builds the entries through getDatas, which also attaches app names to
 * directories from AppFileDatabaseHelper. onPostExecute then copies the entries into the shared
 * list on the main thread, sorts them unless the path is a root, and refreshes the adapter.
 */
package com.obtatec.filemanager.data;

import amigoui.widget.AmigoListView;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.obtatec.filemanager.AppFileDatabaseHelper;
import com.obtatec.filemanager.FileCategoryHelper;
import com.obtatec.filemanager.FileIconHelper;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.FileSortHelper;
import com.obtatec.filemanager.FileViewInteractionHub;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.Settings;
import com.obtatec.filemanager.Util;
import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForcetouchPreviewAsyncTask extends AsyncTask<Object, Void, ArrayList<FileInfo>> {
    private static final String TAG = "FileManager_ForcetouchPreviewAsyncTask";
    private Context mContext;
    private LinearLayout mLoadingView;
    private LinearLayout mEmptyView;
    private AmigoListView mFilePathListview;

    private ForcetouchPreviewAdapter mAdapter;
    /**
     * The adapter holds this list, so it is changed in place with clear and addAll. Assigning a
     * new list would cut it off from the adapter.
     */
    private ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>();
    /**
     * Set in doInBackground and read in onPostExecute to decide whether to sort.
     */
    private String mPath;

    public ForcetouchPreviewAsyncTask(Context context, View view) {
        mContext = context;
        mLoadingView = (LinearLayout) view.findViewById(R.id.loading_view);
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        mFilePathListview = (AmigoListView) view.findViewById(R.id.file_path_list_of_forcetouch);

        FileIconHelper fileIcon = new FileIconHelper();
        mAdapter = new ForcetouchPreviewAdapter(mContext, R.layout.file_browser_item, mFileNameList, fileIcon);
        mFilePathListview.setAdapter(mAdapter);
    }

    /**
     * Returns null when listFiles fails (for example, the path is not a readable directory) or
     * when the hub is null. Otherwise it returns a list that may be empty. onPostExecute shows the
     * empty view in both cases.
     */
    private ArrayList<FileInfo> getDatas(FileCategoryHelper fileCategory, FileViewInteractionHub fileInteractionHub,
                                         String sourceDir, String path) {
        ArrayList<FileInfo> result = new ArrayList<FileInfo>();
        File parent = new File(path);
        DefaultStorageManager storageManager = DefaultStorageManager.getInstance();
        // Mount paths 1 and 2 are treated as phone storage and SD card below. Either may be null,
        // and every comparison checks for that first.
        String phoneStorage = storageManager.getStorageMountPath(1);
        String sdCardClap = storageManager.getStorageMountPath(2);
        if ((null != phoneStorage && parent.getAbsolutePath().equals(phoneStorage))
                || (null != sdCardClap && parent.getAbsolutePath().equals(sdCardClap))) {
            // Nothing is done differently for a storage root.
        }
        File[] listFiles = parent.listFiles(fileCategory.getFilter());
        FileInfo fileInfo = null;
        AppFileDatabaseHelper appFileDatabaseHelper = null;
        if (listFiles != null && fileInteractionHub != null) {
            for (File file : listFiles) {
                if (file != null) {
                    String absolutePath = file.getAbsolutePath();
                    // Entries that Util rejects as not normal or not to be shown are skipped
                    // before any FileInfo is built.
                    if (!Util.isNormalFile(absolutePath) || !Util.shouldShowFile(absolutePath)) {
                        continue;
                    }
                    // GetGnFileInfo, which takes sourceDir, is used only when a source directory
                    // is given and the path is neither the overall root nor a storage root.
                    // Otherwise the plain GetFileInfo is used.
                    if (sourceDir != null && !path.equals(storageManager.getROOT_PATH()) && !storageManager.isRootPath(path)) {
                        fileInfo = Util.GetGnFileInfo(file, fileCategory.getFilter(), Settings.instance().getShowDotAndHiddenFiles(),
                                sourceDir);
                    } else {
                        fileInfo = Util
                                .GetFileInfo(file, fileCategory.getFilter(), Settings.instance().getShowDotAndHiddenFiles());
                    }

                    if (file.isDirectory()) {
                        Cursor cursor = null;
                        try {
                            // The database helper is created on the first directory, reused for
                            // the rest of the loop, and closed once after it.
                            if (null == appFileDatabaseHelper) {
                                appFileDatabaseHelper = new AppFileDatabaseHelper(mContext);
                            }
                            // Looks up app records by the folder location from Util.getLocation,
                            // ignoring case.
                            cursor = appFileDatabaseHelper.queryIgnoreCase(Util.getLocation(fileInfo.filePath));
                            if (cursor != null && cursor.moveToFirst()) {
                                LogUtil.i(TAG, "app getAbsolutePath=" + file.getAbsolutePath());
                                LogUtil.i(TAG, "app isSwaped getAbsolutePath=" + file.getAbsolutePath() + " info.name="
                                        + fileInfo.fileName);
                                Log.d(TAG, "count: " + cursor.getCount());
                                String app_absolutePath = file.getAbsolutePath();
                                List<String> appNames = new ArrayList<String>();
                                do {
                                    String name = cursor.getString(cursor.getColumnIndex("name"));
                                    // For example, for a folder under the phone storage path, a
                                    // row with is_sdcard 1 is dropped and a row with 2 is kept.
                                    int is_sdcard = cursor.getInt(cursor.getColumnIndex("is_sdcard"));
                                    if (null == app_absolutePath) {
                                        continue;
                                    }
                                    // Phone storage accepts is_sdcard 0 or 2, the SD card accepts 1 or 2.
                                    if ((null != phoneStorage && app_absolutePath.startsWith(phoneStorage) &&
                                            (is_sdcard == 2
                                                    || is_sdcard == 0))
                                            || (null != sdCardClap
                                            && app_absolutePath.startsWith(sdCardClap)
                                            && (is_sdcard == 2
                                                    || is_sdcard == 1))) {
                                        Log.d(TAG, "fileName: " + fileInfo.fileName + ", appName: " + name);
                                        appNames.add(name);
                                    }
                                } while (cursor.moveToNext());
                                // appNames is set whenever the query returned rows, even if the
                                // storage check kept none, so the list can be empty.
                                fileInfo.appNames = appNames;
                            } else {
                                Log.e(TAG, "cursor == null or move to first fail.");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "exception.", e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }

                    if (fileInfo != null) {
                        result.add(fileInfo);
                    }
                }
            }
            if (appFileDatabaseHelper != null) {
                appFileDatabaseHelper.close();
            }
        } else {
            Log.d(TAG, "doInBackground, mInterrupt == true, listFiles == null: " + (listFiles == null)
                    + ", mFileViewInteractionHub == null: " + (fileInteractionHub == null));
            return null;
        }
        return result;
    }

    private void sortCurrentData() {
        // Reads the saved sort choice, defaulting to 3 when none is stored, and maps it through
        // Util.getSortType to a comparator.
        SharedPreferences sharedPrefer = mContext.getSharedPreferences("com.obtatec.filemanager_preferences", Context.MODE_PRIVATE);
        int sortValue = sharedPrefer.getInt("sort_value", 3);
        FileSortHelper fileSortHelper = new FileSortHelper();
        fileSortHelper.setSortMethog(Util.getSortType(sortValue));
        Collections.sort(mFileNameList, fileSortHelper.getComparator());
    }

    @Override
    protected void onPreExecute() {
        // Shown before the background work starts and hidden again in onPostExecute.
        mLoadingView.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected ArrayList<FileInfo> doInBackground(Object... params) {
        // The casts rely on the parameter order given to execute; a parameter of the wrong type
        // throws ClassCastException.
        FileCategoryHelper fileCategory = (FileCategoryHelper) params[0];
        FileViewInteractionHub fileInteractionHub = (FileViewInteractionHub) params[1];
        String sourceDir = (String) params[2];
        mPath = (String) params[3];
        Log.d(TAG, "doInBackground-forcetouch-path: " + mPath);
        ArrayList<FileInfo> datas = getDatas(fileCategory, fileInteractionHub, sourceDir, mPath);
        Log.d(TAG, "doInBackground-datas.size(): " + (datas == null ? " null " : datas.size()));
        return datas;
    }

    @Override
    protected void onPostExecute(ArrayList<FileInfo> result) {
    	Log.d(TAG, "onPostExecute");

        mLoadingView.setVisibility(View.GONE);
        // A null result (listing failed) and an empty one are shown the same way.
        if (result == null || result.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mFilePathListview.setVisibility(View.VISIBLE);

            mFileNameList.clear();
            mFileNameList.addAll(result);

            DefaultStorageManager storageManager = DefaultStorageManager.getInstance();
            // Root listings keep the order that listFiles returned; every other directory is
            // sorted by the saved preference.
            if (!mPath.equals(storageManager.getROOT_PATH()) && !storageManager.isRootPath(mPath)) {
                sortCurrentData();
            }
            // Called after the shared list has changed so the adapter redraws from it.
            mAdapter.notifyDataSetChanged();
        }
    }

}
