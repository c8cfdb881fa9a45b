/*
 * Lists one directory off the UI thread and shows its entries in a list, with folders first and
 * then entries sorted by name. The constructor finds the list and empty views in the given view
 * and binds an adapter over mDatas. doInBackground takes the path from params[0] and builds one
 * FileInfo per entry. onPostExecute then refills mDatas in place, sorts it and notifies the
 * adapter, or shows the empty view when nothing came back.
 */
package com.obtatec.filemanager.data;

import amigoui.widget.AmigoListView;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.obtatec.filemanager.FileIconHelper;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.Settings;
import com.obtatec.filemanager.Util;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ForcetouchSecretPreviewAsyncTask extends AsyncTask<String, Integer, ArrayList<FileInfo>> {
	private static final String TAG = "FileManager_ForcetouchSecretPreviewAsyncTask";
	
	private LinearLayout mEmptyView;
	private AmigoListView mSecretList;
	/**
	 * The adapter is built over this same list object, so results are copied into it in place
	 * rather than replacing the reference.
	 */
	private List<FileInfo> mDatas = new ArrayList<FileInfo>();
	private ForcetouchSecretListAdapter forcetouchSecretListAdapter;
	
	public ForcetouchSecretPreviewAsyncTask(Context context,FileIconHelper fileIcon,View view) {
		mEmptyView = (LinearLayout)view.findViewById(R.id.empty_view);
		mSecretList = (AmigoListView)view.findViewById(R.id.secret_list);
		forcetouchSecretListAdapter = new ForcetouchSecretListAdapter(context, R.layout.secret_item, mDatas, fileIcon);
		mSecretList.setAdapter(forcetouchSecretListAdapter);
	}

	@Override
	protected ArrayList<FileInfo> doInBackground(String... params) {
		String filePath = params[0];
		Log.d(TAG, "ExecuteUpdateAsyncTask, doInBackground, filePath: " + filePath);
		ArrayList<FileInfo> resultList = new ArrayList<FileInfo>();
		// listFiles returns null when the path is not a readable directory; an empty list is then
		// returned, so onPostExecute shows the empty view.
		File fileList[] = new File(filePath).listFiles();
		if (fileList == null) {
			Log.e(TAG, "listFiles == null.");
			return resultList;
		}
		for (File file : fileList) {
			// The hidden-file setting is read again for each entry and passed through to
			// GetFileInfo.
			final FileInfo fi = Util.GetFileInfo(file, null, Settings.instance().getShowDotAndHiddenFiles());
			Log.d(TAG, "file info: " + fi.toString());
			resultList.add(fi);
		}
		return resultList;
	}

	@Override
    protected void onPostExecute(ArrayList<FileInfo> resultList) {
        Log.d(TAG, "ExecuteUpdateAsyncTask, onPostExecute.");
        if (resultList == null) {
        	Log.e(TAG, "resultList == null;");
        } else {
        	Log.d(TAG, "size: " + resultList.size());
        }
        // A null or empty result keeps the previous rows and only makes the empty view visible;
        // this code never hides it again.
        if (resultList != null && resultList.size() != 0) {
        	mDatas.clear();
        	mDatas.addAll(resultList);
        	Collections.sort(mDatas, comparatorByName);
        	forcetouchSecretListAdapter.notifyDataSetChanged();
        } else {
        	mEmptyView.setVisibility(View.VISIBLE);
        }
    }
	
	/**
	 * Within a group, names are ordered by a Collator for the Chinese locale, and a new Collator
	 * is obtained on each comparison.
	 */
	private Comparator comparatorByName = new FileComparator() {
		@Override
        public int doCompare(FileInfo lhs, FileInfo rhs) {
			return Collator.getInstance(java.util.Locale.CHINA).compare(lhs.fileName,
                    rhs.fileName);
        }
    };
	
	/**
	 * Folders always sort before files; for example, folder "b" against file "a" gives lhs.isDir
	 * true, so the result is -1 and the folder comes first.
	 */
	private abstract class FileComparator implements Comparator<FileInfo> {
		@Override
		public int compare(FileInfo lhs, FileInfo rhs) {
			if (lhs.isDir == rhs.isDir) {
				return doCompare(lhs, rhs);
			} else if (lhs.isDir) {
				return -1;
			} else {
				return 1;
			}
		}
		/**
		 * lhs<rhs return a negative integer, lhs == rhs return 0, lhs > rhs
		 * return a positive integer
		 */
		protected abstract int doCompare(FileInfo lhs, FileInfo rhs);
	}
}
