/*
 * Lists the entries of one directory off the main thread and shows them, sorted, in a list view
 * found in the view passed to the constructor. The constructor wires the adapter to mDatas,
 * doInBackground builds FileInfo objects from the directory given as the first parameter, and
 * onPostExecute copies them into mDatas, sorts them and tells the adapter to redraw. If there are
 * no results it shows the empty view instead.
 */
package com.quatalio.app.android.timelyInfo.data;

import amigoui.widget.AmigoListView;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.quatalio.app.android.timelyInfo.filemanager.FileIconHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.filemanager.Settings;
import com.quatalio.app.android.timelyInfo.filemanager.Util;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ForcetouchSecretPreviewAsyncTask extends AsyncTask<String, Integer, ArrayList<FileInfo>> {

	private final static String TAG = "FileManager_ForcetouchSecretPreviewAsyncTask";

	private LinearLayout mEmptyView;
	private AmigoListView mSecretList;

	/**
	 * The adapter receives this same list instance, so onPostExecute refills it in place rather
	 * than replacing it, and the adapter sees the new contents.
	 */
	private List<FileInfo> mDatas = new ArrayList<FileInfo>();

	private ForcetouchSecretListAdapter forcetouchSecretListAdapter;
	private Comparator comparatorByName = new FileComparator() {
		@Override
		public int doCompare(FileInfo lhs, FileInfo rhs) {
			// A Chinese-locale Collator orders names by language rules rather than by raw char
			// codes.
			return Collator.getInstance(Locale.CHINA).compare(lhs.fileName, rhs.fileName);
		}
	};

	public ForcetouchSecretPreviewAsyncTask(Context context, FileIconHelper fileIconHelper, View view) {

		mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);
		mSecretList = (AmigoListView) view.findViewById(R.id.secret_list);

		forcetouchSecretListAdapter = new ForcetouchSecretListAdapter(context, R.layout.secret_item, mDatas, fileIconHelper);
		mSecretList.setAdapter(forcetouchSecretListAdapter);
	}

	@Override
	protected ArrayList<FileInfo> doInBackground(String... params) {
		ArrayList<FileInfo> result = new ArrayList<FileInfo>();

		// Only the first parameter is read; execute must be given at least one path, or this line
		// throws.
		String filePath = params[0];
		Log.d(TAG, "ExecuteUpdateAsyncTask, doInBackground, filePath: " + filePath);

		File folder = new File(filePath);
		File[] files = folder.listFiles();
		// listFiles returns null when the path is not a readable directory; the empty result then
		// reaches onPostExecute, which shows the empty view.
		if (files == null) {
			Log.e(TAG, "listFiles == null.");
			return result;
		}
		for (File file : files) {
			FileInfo fileInfo = Util.GetFileInfo(file, null, Settings.instance().getShowDotAndHiddenFiles());
			Log.d(TAG, "file info: " + fileInfo.toString());
			result.add(fileInfo);
		}
		return result;
	}

	@Override
	protected void onPostExecute(ArrayList<FileInfo> resultList) {
		Log.d(TAG, "ExecuteUpdateAsyncTask, onPostExecute.");
		if (resultList == null) {
			Log.e(TAG, "resultList == null;");
		} else {
			Log.d(TAG, "size: " + resultList.size());
		}

		// When there are no results, mDatas and the adapter keep whatever they held before.
		if (resultList == null || resultList.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			return;
		}

		mDatas.clear();
		mDatas.addAll(resultList);
		// Sorting runs on the UI thread after copying, and it must finish before
		// notifyDataSetChanged so the redraw uses the sorted order.
		Collections.sort(mDatas, this.comparatorByName);
		forcetouchSecretListAdapter.notifyDataSetChanged();
	}

	// Directories come before files; entries of the same kind use doCompare
	private abstract class FileComparator implements Comparator<FileInfo> {
		@Override
		public int compare(FileInfo lhs, FileInfo rhs) {
			// For example, a directory against a file returns -1, so the directory sorts first;
			// two directories fall through to the name comparison.
			if (lhs.isDir == rhs.isDir) {
				return doCompare(lhs, rhs);
			} else {
				return lhs.isDir ? -1 : 1;
			}
		}
		protected abstract int doCompare(FileInfo lhs, FileInfo rhs);
	}
}
