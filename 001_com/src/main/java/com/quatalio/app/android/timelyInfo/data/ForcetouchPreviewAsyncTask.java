/*
 * Lists one directory on a background thread and shows the result in a preview list inside a given
 * content view. The constructor binds the loading, empty and list views and attaches a
 * ForcetouchPreviewAdapter over mFileNameList. execute must be passed a FileCategoryHelper, a
 * FileViewInteractionHub, a category string or null, and the path, in that order. doInBackground
 * builds FileInfo entries through getDatas, tagging directories with app names from
 * AppFileDatabaseHelper. onPostExecute copies them into the shared list, sorts them unless the
 * path is a root, and refreshes the adapter.
 */
package com.quatalio.app.android.timelyInfo.data;

import amigoui.widget.AmigoListView;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.quatalio.app.android.timelyInfo.filemanager.AppFileDatabaseHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileCategoryHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileIconHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.FileSortHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileViewInteractionHub;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.filemanager.Settings;
import com.quatalio.app.android.timelyInfo.filemanager.Util;
import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForcetouchPreviewAsyncTask extends AsyncTask<Object, Void, ArrayList<FileInfo>> {

    private static final String TAG = "FileManager_ForcetouchPreviewAsyncTask";
    /**
     * The list the adapter reads; it is changed only in onPostExecute and in sortCurrentData,
     * which onPostExecute calls, so always on the UI thread.
     */
    private ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>();
    private LinearLayout mLoadingView = null;
    private Context mContext;
    /**
     * Set in doInBackground and read in onPostExecute to decide whether to sort.
     */
    private String mPath;
    private ForcetouchPreviewAdapter mAdapter;
    private AmigoListView mFilePathListview;
    private LinearLayout mEmptyView;

    public ForcetouchPreviewAsyncTask(Context context, View content) {
        mContext = context;
        mLoadingView = (LinearLayout) content.findViewById(R.id.loading_view);
        mEmptyView = (LinearLayout) content.findViewById(R.id.empty_view);
        mFilePathListview = (AmigoListView)content.findViewById(R.id.file_path_list_of_forcetouch);
        FileIconHelper fileIcon = new FileIconHelper();
        mAdapter = new ForcetouchPreviewAdapter(
                mContext,
                R.layout.file_browser_item,
                mFileNameList, fileIcon);
        mFilePathListview.setAdapter(mAdapter);
    }

    /**
     * Returns the FileInfo entries for the children of path that pass the category filter, or null
     * when the directory cannot be listed or no interaction hub was given.
     */
    private ArrayList<FileInfo> getDatas(FileCategoryHelper mFileCategoryHelper,
            FileViewInteractionHub mFileViewInteractionHub, String category, String path) {
        File f = new File(path);
        // Either mount path may be null, so each is checked before use; both are needed below to
        // match database rows to a storage.
        String internalPath = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String sdcardPath = DefaultStorageManager.getInstance().getStorageMountPath(2);
        boolean isRoot = false;
        if ((internalPath != null) && f.getAbsolutePath().equals(internalPath)) {
            isRoot = true;
        }
        if ((sdcardPath != null) && f.getAbsolutePath().equals(sdcardPath)) {
            isRoot = true;
        }
        ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
        File[] files = f.listFiles(mFileCategoryHelper.getFilter());
        if (files == null
                || mFileViewInteractionHub == null) {
            Log.d(TAG, "doInBackground, mInterrupt == true, listFiles == null: "
                    + (files == null) + ", mFileViewInteractionHub == null: "
                    + (mFileViewInteractionHub == null));
            return null;
        }

        AppFileDatabaseHelper mAppFileDatabaseHelper = null;
        for (File child : files) {
            if (child == null) {
                continue;
            }
            String absolutePath = child.getAbsolutePath();
            if (!Util.isNormalFile(absolutePath)) {
                continue;
            }
            // Children that Util judges not normal or not to be shown are dropped before any
            // FileInfo is built.
            if (!Util.shouldShowFile(absolutePath)) {
                continue;
            }
            FileInfo lFileInfo = null;
            // The category-aware GetGnFileInfo is used only when a category is given and path is
            // neither the root path nor a storage root; otherwise the plain GetFileInfo is used.
            if (category != null && !path.equals(DefaultStorageManager.getInstance()
                    .getROOT_PATH()) && !DefaultStorageManager.getInstance().isRootPath(path)) {
                lFileInfo = Util.GetGnFileInfo(child, mFileCategoryHelper.getFilter(),
                        Settings.instance().getShowDotAndHiddenFiles(), category);
            } else {
                lFileInfo = Util.GetFileInfo(child, mFileCategoryHelper.getFilter(),
                        Settings.instance().getShowDotAndHiddenFiles());
            }
            if (child.isDirectory()) {
                Cursor cousor = null;
                try {
                    // One database helper is opened lazily for the first directory, shared by the
                    // rest and closed after the loop.
                    if (mAppFileDatabaseHelper == null) {
                        mAppFileDatabaseHelper = new AppFileDatabaseHelper(mContext);
                    }
                    // The directory's location is looked up without regard to case; each returned
                    // row gives an app name and its is_sdcard flag.
                    cousor = mAppFileDatabaseHelper.queryIgnoreCase(
                            Util.getLocation(lFileInfo.filePath));
                    if (cousor != null && cousor.moveToFirst()) {
                        LogUtil.i(TAG, "app getAbsolutePath=" + child.getAbsolutePath());
                        String name = "FileManager_ForcetouchPreviewAsyncTask";
                        LogUtil.i(name, "app isSwaped getAbsolutePath=" + child.getAbsolutePath()
                                + " info.name=" + lFileInfo.fileName);
                        Log.d(TAG, "count: " + cousor.getCount());
                        String categoryStringCurrentPath = child.getAbsolutePath();
                        List<String> appNames = new ArrayList<String>();
                        String appName = null;
                        int isSdcard = -1;
                        do {
                            appName = cousor.getString(cousor
                                    .getColumnIndex("name"));
                            isSdcard = cousor.getInt(cousor
                                    .getColumnIndex("is_sdcard"));
                            // is_sdcard: 0 matches internal storage, 1 external storage, 2 both
                            boolean belongsToStorage = (categoryStringCurrentPath != null)
                                    && ((((internalPath != null) && categoryStringCurrentPath
                                    .startsWith(internalPath)) && ((isSdcard == 2)
                                    || (isSdcard == 0)))
                                            || ((sdcardPath != null)
                                            && categoryStringCurrentPath
                                            .startsWith(sdcardPath)
                                            && ((isSdcard == 2)
                                                    || (isSdcard == 1))));
                            // An app is kept only when its flag fits the storage the directory
                            // lies under. For a directory below internalPath, rows with is_sdcard
                            // 0 or 2 are kept and a row with 1 is skipped; a directory under
                            // neither mount path gets no names.
                            if (belongsToStorage) {
                                Log.d(TAG, "fileName: " + lFileInfo.fileName
                                        + ", appName: " + appName);
                                appNames.add(appName);
                            }
                        } while (cousor.moveToNext());
                        // appNames is set only when the query returned rows, and may be empty if
                        // none fit the storage.
                        lFileInfo.appNames = appNames;
                    } else {
                        Log.e(TAG, "cursor == null or move to first fail.");
                    }
                } catch (Exception e) {
                    // A failure while querying is logged, and the entry is still added below.
                    Log.e(TAG, "exception.", e);
                } finally {
                    if (cousor != null) {
                        cousor.close();
                    }
                }
            }
            if (lFileInfo != null) {
                fileList.add(lFileInfo);
            }
        }

        if (mAppFileDatabaseHelper != null) {
            mAppFileDatabaseHelper.close();
        }

        return fileList;

    }

    /**
     * Reads the sort choice from the named preferences file, using 3 when none is stored, and
     * sorts mFileNameList in place with the matching comparator.
     */
    private void sortCurrentData() {
        SharedPreferences shared = mContext.getSharedPreferences("com.obtatec.filemanager_preferences", 0);
        int sortStyle = shared.getInt("sort_value", 3);
        FileSortHelper mFileSortHelper = new FileSortHelper();
        mFileSortHelper.setSortMethog(Util.getSortType(sortStyle));
        Collections.sort(mFileNameList, mFileSortHelper.getComparator());
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the loading view shows while the
        // directory is read.
        mLoadingView.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected ArrayList<FileInfo> doInBackground(Object... arg) {
        FileCategoryHelper fileCateHelper = (FileCategoryHelper) arg[0];
        FileViewInteractionHub interactHub = (FileViewInteractionHub) arg[1];
        String category = (String) arg[2];
        mPath = (String) arg[3];
        Log.d(TAG, "doInBackground-forcetouch-path: " + mPath);
        ArrayList<FileInfo> fileList = getDatas(fileCateHelper, interactHub, category, mPath);
        Log.d(TAG, "doInBackground-datas.size(): " + (fileList == null ? " null " : fileList.size()));
        return fileList;
    }

    @Override
    protected void onPostExecute(ArrayList<FileInfo> fileList) {
        Log.d(TAG, "onPostExecute");
        mLoadingView.setVisibility(View.GONE);
        // A null or empty result shows the empty view and returns, leaving the list and adapter as
        // they were.
        if (fileList == null || fileList.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        } else {
            mFilePathListview.setVisibility(View.VISIBLE);
            mFileNameList.clear();
        }
        mFileNameList.addAll(fileList);
        // Listings of the root path or a storage root keep the order in which getDatas built them.
        if(!mPath.equals(DefaultStorageManager.getInstance().getROOT_PATH())
                && !DefaultStorageManager.getInstance().isRootPath(mPath)) {
            sortCurrentData();
        }
        // Makes the list view redraw from the new contents of the shared list.
        mAdapter.notifyDataSetChanged();

    }

}
