/*
 * Loads the entries of one folder on a background thread and shows them in a list, with a loading
 * view and an empty view. The constructor binds the three views and attaches an adapter over
 * mFileNameList. execute must get four arguments in this order: a FileCategoryHelper, a
 * FileViewInteractionHub, a file type string that may be null, and the folder path. getDatas lists
 * the folder through the category filter, builds a FileInfo for each shown file and, for
 * directories, looks up app names in AppFileDatabaseHelper. onPostExecute copies the result into
 * mFileNameList, sorts it unless the path is a storage root, and refreshes the adapter.
 */
package com.huawei.wingman.lwsv.data;

import amigoui.widget.AmigoListView;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.wingman.lwsv.ad.storage.DefaultStorageManager;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.vivo.wingman.lwsv.filemanager.AppFileDatabaseHelper;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper;
import com.vivo.wingman.lwsv.filemanager.FileIconHelper;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.FileSortHelper;
import com.vivo.wingman.lwsv.filemanager.FileViewInteractionHub;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.Settings;
import com.vivo.wingman.lwsv.filemanager.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForcetouchPreviewAsyncTask extends
        AsyncTask<Object, Void, ArrayList<FileInfo>> {
    private static final String TAG = "FileManager_ForcetouchPreviewAsyncTask";
    private LinearLayout mLoadingView;
    private LinearLayout mEmptyView;
    private AmigoListView mFilePathListview;
    /**
     * Backing list shared with mAdapter. It is changed only in onPostExecute on the UI thread, and
     * notifyDataSetChanged follows.
     */
    private ArrayList<FileInfo> mFileNameList = new ArrayList<>();
    private ForcetouchPreviewAdapter mAdapter;
    /**
     * Set in doInBackground and read in onPostExecute to decide whether to sort.
     */
    private String mPath;
    private Context mContext;

    public ForcetouchPreviewAsyncTask(Context context, View parent) {
        mContext = context;
        mLoadingView = (LinearLayout) parent.findViewById(R.id.loading_view);
        mEmptyView = (LinearLayout) parent.findViewById(R.id.empty_view);
        mFilePathListview = (AmigoListView) parent.findViewById(R.id.file_path_list_of_forcetouch);
        FileIconHelper fileIconHelper = new FileIconHelper();
        mAdapter = new ForcetouchPreviewAdapter(context,
                R.layout.file_browser_item, mFileNameList, fileIconHelper);
        mFilePathListview.setAdapter(mAdapter);
    }

    @Override
    protected void onPreExecute() {
        // The loading view is shown before the work starts and hidden in onPostExecute whatever
        // the result.
        mLoadingView.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected ArrayList<FileInfo> doInBackground(Object... params) {
        // The casts depend on the argument order; a wrong type throws ClassCastException on the
        // background thread.
        FileCategoryHelper fileCagetoryHelper = (FileCategoryHelper) params[0];
        FileViewInteractionHub fileViewInteractionHub = (FileViewInteractionHub) params[1];
        String fileType = (String) params[2];
        mPath = (String) params[3];
        Log.d(TAG, "doInBackground-forcetouch-path: " + mPath);
        ArrayList<FileInfo> datas = getDatas(fileCagetoryHelper, fileViewInteractionHub, fileType , mPath);
        Log.d(TAG, "doInBackground-datas.size(): " + (null == datas? " null " : datas.size()));
        return datas;
    }

    @Override
    protected void onPostExecute(ArrayList<FileInfo> result) {
        Log.d(TAG, "onPostExecute");
        mLoadingView.setVisibility(View.GONE);
        // Null means the folder could not be listed or no hub was given, while an empty list means
        // nothing passed the filters. Both show the empty view and leave the list contents
        // unchanged.
        if (null == result || result.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mFilePathListview.setVisibility(View.VISIBLE);
            mFileNameList.clear();
            mFileNameList.addAll(result);
            // Storage roots keep the order returned by listFiles; other folders are sorted by the
            // saved preference.
            if (!mPath.equals(DefaultStorageManager.getInstance().getROOT_PATH())
                    && !DefaultStorageManager.getInstance().isRootPath(mPath)) {
                sortCurrentData();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads sort_value, which defaults to 3 when none is saved. It maps the value through
     * Util.getSortType and sorts mFileNameList in place.
     */
    private void sortCurrentData() {
        SharedPreferences sp = mContext.getSharedPreferences("com.obtatec.filemanager_preferences",
                Context.MODE_PRIVATE);
        int mSharedsortValue = sp.getInt("sort_value", 3);
        FileSortHelper sortHelper = new FileSortHelper();
        sortHelper.setSortMethog(Util.getSortType(mSharedsortValue));
        Collections.sort(mFileNameList, sortHelper.getComparator());
    }

    /**
     * Returns null when listFiles gives null (the path is not a readable directory) or the hub is
     * null. Otherwise it returns a list, which may be empty.
     */
    private ArrayList<FileInfo> getDatas(FileCategoryHelper fileCagetoryHelper,
    		FileViewInteractionHub fileViewInteractionHub, String fileType, String path) {
        File tempFolder = new File(path);
        boolean isA5000RootPath = false;
        // Mount paths for storage 1 and 2; they are used below to tell which storage a directory
        // lies on when filtering database rows.
        String sInSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String sExSDMountPt = DefaultStorageManager.getInstance().getStorageMountPath(2);
        if ((null != sInSDMountPt && tempFolder.getAbsolutePath().equals(sInSDMountPt)) || 
        		(null != sExSDMountPt && tempFolder.getAbsolutePath().equals(sExSDMountPt))) {
        	isA5000RootPath = true;
        }
        ArrayList<FileInfo> arrayList = new ArrayList<FileInfo>();
        File[] listFiles = tempFolder.listFiles(fileCagetoryHelper.getFilter());
        if (listFiles == null || fileViewInteractionHub == null) {
            Log.d(TAG, "doInBackground, mInterrupt == true, listFiles == null: "
                    + (listFiles == null) + ", mFileViewInteractionHub == null: "
                    + (fileViewInteractionHub == null));
            return null;
        }

		// Created on the first directory, reused for all later ones, and closed once after the
		// loop.
		AppFileDatabaseHelper dbHelper = null;
		final int A5000No = 0;
		final int A5000I = 1;
		final int A5000E = 2;
        for (File f : listFiles) {
            if (f == null) {
                continue;
            }
            String absPath = f.getAbsolutePath();
            // Entries rejected by either Util check are skipped before any FileInfo is built.
            if (!Util.isNormalFile(absPath) || !Util.shouldShowFile(absPath)) {
                continue;
            }
            FileInfo lFileInfo;
            // With no file type, or at a storage root, the plain FileInfo builder is used.
            // Otherwise the type-aware builder is given fileType.
            if (fileType == null || path.equals(DefaultStorageManager.getInstance().getROOT_PATH())
                    || DefaultStorageManager.getInstance().isRootPath(path)) {
                lFileInfo = Util.GetFileInfo(f, fileCagetoryHelper.getFilter(),
                        Settings.instance().getShowDotAndHiddenFiles());
            } else {
                lFileInfo = Util.GetGnFileInfo(f, fileCagetoryHelper.getFilter(),
                        Settings.instance().getShowDotAndHiddenFiles(),
                        fileType);
            }
			if (f.isDirectory()) {
				Cursor cursor = null;
				try {
					if (null == dbHelper) {
						dbHelper = new AppFileDatabaseHelper(mContext);
					}
					// Case-insensitive lookup of the directory's location as Util.getLocation
					// gives it. Each returned row is read for a name and an is_sdcard column.
					cursor = dbHelper.queryIgnoreCase(Util.getLocation(lFileInfo.filePath));

					if (cursor != null && cursor.moveToFirst()) {
						LogUtil.i(TAG, "app getAbsolutePath=" + f.getAbsolutePath());

						LogUtil.i(TAG, "app isSwaped getAbsolutePath=" + f.getAbsolutePath()
								+ " info.name=" + lFileInfo.fileName);

						Log.d(TAG, "count: " + cursor.getCount());

		        		String sAbsPath = f.getAbsolutePath();
		        		List<String> appNameList = new ArrayList<>();
		        		do {
		        			String appName = cursor.getString(cursor.getColumnIndex("name"));
		        			// A row is kept when the directory lies under the internal mount path
		        			// and is_sdcard is A5000E or A5000No. It is also kept when the
		        			// directory lies under the external mount path and is_sdcard is A5000E
		        			// or A5000I. For example, a directory under the external mount with
		        			// is_sdcard 0 drops that row.
		        			int iType = cursor.getInt(cursor.getColumnIndex("is_sdcard"));
		        			//filter in-storage or out-storage files.
		        			if (null != sAbsPath && ((null != sInSDMountPt && sAbsPath.startsWith(sInSDMountPt) 
		        					&& (iType == A5000E || iType == A5000No)) 
		        					|| (null != sExSDMountPt && sAbsPath.startsWith(sExSDMountPt) 
		        							&& (iType == A5000E || iType == A5000I)))) {
		        				Log.d(TAG, "fileName: " + lFileInfo.fileName + ", appName: " + appName);
				        		appNameList.add(appName);
		        			} //else just filter.
		        		} while (cursor.moveToNext());

						// Set only when the lookup returned rows. The list can be empty if every
						// row was filtered out.
						lFileInfo.appNames = appNameList;
					} else {
						Log.e(TAG, "cursor == null or move to first fail.");
					}
				} catch (Exception e) {
					// A failed lookup is logged, and the directory is still added below without
					// app names from this query.
					Log.e(TAG, "exception.", e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
            // A null FileInfo from the Util builders is left out of the result.
            if (lFileInfo != null) {
                arrayList.add(lFileInfo);
            }
        }
		if (dbHelper != null) {
			dbHelper.close();
		}

        return arrayList;
    }

}
