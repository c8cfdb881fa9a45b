/*
 * Loads a directory listing on a background thread and shows it in a preview list with loading and
 * empty states. The constructor finds the views in the given root view and binds a
 * ForcetouchPreviewAdapter to mFileNameList. execute must then receive four arguments in order: a
 * FileCategoryHelper, a FileViewInteractionHub, a label string that may be null, and the directory
 * path. doInBackground builds a new list through getDatas, adding app names from
 * AppFileDatabaseHelper to directories. onPostExecute copies that list into mFileNameList, sorts
 * it unless the path is a root, and refreshes the adapter.
 */
package com.quatalio.app.android.LookWorldSmallVideo.data;

import amigoui.widget.AmigoListView;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.AppFileDatabaseHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileCategoryHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileIconHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileSortHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileViewInteractionHub;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$id;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$layout;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.Settings;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.Util;
import com.quatalio.app.android.LookWorldSmallVideo.storage.DefaultStorageManager;
import com.quatalio.app.android.LookWorldSmallVideo.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForcetouchPreviewAsyncTask extends
		AsyncTask<Object, Void, ArrayList<FileInfo>> {

    private Context mContext;

    /**
     * Backing list shared with mAdapter; within this class it changes only in onPostExecute and in
     * the sortCurrentData call made there, both on the main thread.
     */
    private ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>();

    private LinearLayout mLoadingView;
    private LinearLayout mEmptyView;
    private AmigoListView mFilePathListview;
    private ForcetouchPreviewAdapter mAdapter;
    /**
     * Directory of the current run; it is set in doInBackground and read in onPostExecute to
     * decide whether to sort.
     */
    private String mPath;

    private static final String TAG = "FileManager_ForcetouchPreviewAsyncTask";
	
	/**
	 * rootView must contain loading_view, empty_view and file_path_list_of_forcetouch. The adapter
	 * is attached right away, so the list stays empty until onPostExecute fills mFileNameList.
	 */
	public ForcetouchPreviewAsyncTask(Context context, View rootView) {
		super();
		mContext = context;
        mLoadingView = (LinearLayout) rootView.findViewById(R$id.loading_view);
        mEmptyView = (LinearLayout) rootView.findViewById(R$id.empty_view);
        mFilePathListview = (AmigoListView) rootView.findViewById(R$id.file_path_list_of_forcetouch);
        FileIconHelper FileIcon = new FileIconHelper();
        mAdapter = new ForcetouchPreviewAdapter(mContext,
                R$layout.file_browser_item, mFileNameList, FileIcon);
        mFilePathListview.setAdapter(mAdapter);
	}
	
    /**
     * Returns null when Path cannot be listed (listFiles gives null for a non-directory or an I/O
     * error) or when fileViewInteractionHub is null. Otherwise it returns an entry for each file
     * that passes the category filter, Util.isNormalFile and Util.shouldShowFile, which may be an
     * empty list.
     */
    private ArrayList<FileInfo> getDatas(
    		FileCategoryHelper fileCategoryHelper,
    		FileViewInteractionHub fileViewInteractionHub,
    		String strLable, String Path) {
        File lFile = new File(Path);
        // Either mount path may be null; a null path is skipped in the app-name checks below.
        String mInternalStoragePath = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String mExternalStoragePath = DefaultStorageManager.getInstance().getStorageMountPath(2);
        if (((mInternalStoragePath != null) && (lFile.getAbsolutePath().equals(mInternalStoragePath))) ||
                ((mExternalStoragePath != null) && (lFile.getAbsolutePath().equals(mExternalStoragePath)))) {
            
        }

        ArrayList<FileInfo> lFileList = new ArrayList<FileInfo>();

        File[] listFiles = lFile.listFiles(fileCategoryHelper.getFilter());

        if (listFiles == null || fileViewInteractionHub == null) {
            Log.d(TAG, "doInBackground, mInterrupt == true, listFiles == null: " + (listFiles == null)
                    + ", mFileViewInteractionHub == null: " + (fileViewInteractionHub == null));
            return null;
        }

        AppFileDatabaseHelper appFileDatabaseHelper = null;
        for (File lFileItem : listFiles) {
            if (lFileItem != null) {
                String dirPath = lFileItem.getAbsolutePath();
                if (Util.isNormalFile(dirPath) && Util.shouldShowFile(dirPath)) {
                    FileInfo lFileInfo = null;
                    // With a label and a non-root directory, the label-aware GetGnFileInfo is
                    // used; root directories or a null label use plain GetFileInfo.
                    if (null != strLable && !Path.equals(DefaultStorageManager.getInstance().getROOT_PATH())
                            && !DefaultStorageManager.getInstance().isRootPath(Path)) {
                        lFileInfo = Util
                                .GetGnFileInfo(
                                        lFileItem,
                                        fileCategoryHelper.getFilter(),
                                        Settings.instance()
                                                .getShowDotAndHiddenFiles(),
                                        strLable);
                    } else {
                        lFileInfo = Util.GetFileInfo(lFileItem,
                                fileCategoryHelper.getFilter(), Settings
                                        .instance().getShowDotAndHiddenFiles());
                    }
                    // add for app
                    if (lFileItem.isDirectory()) {
                        Cursor cursor = null;
                        try {
                            // Created on the first directory, reused for the rest of the loop and
                            // closed once after it, so a listing with no directories never opens
                            // the database.
                            if (appFileDatabaseHelper == null) {
                                appFileDatabaseHelper = new AppFileDatabaseHelper(mContext);
                            }
                            // Queries by the location of the directory path, ignoring case. A
                            // failure here is logged and caught for this directory alone, so its
                            // entry is still added, only without appNames.
                            cursor = appFileDatabaseHelper.queryIgnoreCase(Util.getLocation(lFileInfo.filePath));
                            if (cursor != null && cursor.moveToFirst()) {
                                LogUtil.i(TAG, "app getAbsolutePath=" + lFileItem.getAbsolutePath());
                                LogUtil.i(TAG, "app isSwaped getAbsolutePath="
                                         + lFileItem.getAbsolutePath() + " info.name=" + lFileInfo.fileName);
                                Log.d(TAG, "count: " + cursor.getCount());
                                List<String> appList = new ArrayList<String>();
                                String absolutePath = lFileItem.getAbsolutePath();
                                do {
                                    String appName = cursor.getString(cursor.getColumnIndex("name"));
                                    // A row counts only if its is_sdcard value fits the storage
                                    // the directory is on: under the internal mount path it must
                                    // be 2 or 0, and under the external one 2 or 1. For example,
                                    // is_sdcard 1 for a directory under the internal path is
                                    // skipped.
                                    int isSDcard = cursor.getInt(cursor.getColumnIndex("is_sdcard"));
                                    // 2: both, 0: phone storage, 1: sdcard
                                    if (absolutePath != null
                                            && ((mInternalStoragePath != null && absolutePath.startsWith(mInternalStoragePath) &&
                                                    (isSDcard == 2 || isSDcard == 0))
                                                    || (mExternalStoragePath != null && absolutePath.startsWith(mExternalStoragePath) &&
                                                            (isSDcard == 2 || isSDcard == 1)))) {
                                        Log.d(TAG, "fileName: " + lFileInfo.fileName + ", appName: " + appName);
                                        appList.add(appName);
                                    }
                                } while(cursor.moveToNext());

                                // Assigned even when no row matched, so a directory that has
                                // database rows, but none for its storage, gets an empty list.
                                lFileInfo.appNames = appList;
                            } else {
                                Log.e(TAG, "cursor == null or move to first fail.");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "exception.", e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                                cursor = null;
                            }
                        }
                    }

                    if (lFileInfo != null) {
                        lFileList.add(lFileInfo);
                    }
                }
            }
        }
        // Closes the single helper shared by all directory queries of this listing.
        if (appFileDatabaseHelper != null) {
            appFileDatabaseHelper.close();
            appFileDatabaseHelper = null;
        }

		return lFileList;
	}

    /**
     * Reads the stored sort choice (key sort_value, default 3) from the named preferences file,
     * maps it through Util.getSortType and sorts mFileNameList in place. It must run after the new
     * data is copied in and before notifyDataSetChanged.
     */
    private void sortCurrentData() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                "com.obtatec.filemanager_preferences", Context.MODE_PRIVATE);
        int position = preferences.getInt("sort_value", 3);

        FileSortHelper fileSortHelper = new FileSortHelper();
        fileSortHelper.setSortMethog(Util.getSortType(position));
        Collections.sort(mFileNameList, fileSortHelper.getComparator());
    }

	/**
	 * Runs on the main thread before doInBackground, so the loading view is visible while the
	 * directory is read.
	 */
	@Override
	protected void onPreExecute() {
        mLoadingView.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	/**
	 * Runs off the main thread. params must hold at least four elements in the order given by the
	 * reads below, or the index reads and casts throw. It only builds a fresh list and touches
	 * neither mFileNameList nor any view.
	 */
	@Override
	protected ArrayList<FileInfo> doInBackground(Object... params) {
		ArrayList<FileInfo> datas = null;
		FileCategoryHelper fileCategoryHelper = (FileCategoryHelper) params[0];
		FileViewInteractionHub fileViewInteractionHub = (FileViewInteractionHub)params[1];
		String strLable = (String) params[2];
		String Path = (String) params[3];
        // Stored for onPostExecute, which runs after this method returns.
        mPath = Path;
        Log.d(TAG, "doInBackground-forcetouch-path: " + Path);
		datas = getDatas(fileCategoryHelper, fileViewInteractionHub, strLable, Path);
        Log.d(TAG, "doInBackground-datas.size(): " + ((datas == null) ? " null " : datas.size()));
		return datas;
	}
	
	/**
	 * Hides the loading view. A null or empty result shows the empty view and does not make the
	 * list view visible. Otherwise the shared list is replaced, sorted except for root paths
	 * (which keep the listFiles order), and the adapter is notified.
	 */
	@Override
	protected void onPostExecute(ArrayList<FileInfo> result) {
	    Log.d(TAG, "onPostExecute");
        mLoadingView.setVisibility(View.GONE);

        if (result == null || result.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mFilePathListview.setVisibility(View.VISIBLE);
            mFileNameList.clear();
            mFileNameList.addAll(result);
            if (!mPath.equals(DefaultStorageManager.getInstance().getROOT_PATH())
                    && !DefaultStorageManager.getInstance().isRootPath(mPath)) {
                sortCurrentData();
            }
            mAdapter.notifyDataSetChanged();
        }
	}

}
