/*
 * Turns rows of a database cursor (id, path, size and modified time in columns 0 to 3) into file
 * list items, and keeps a FileInfo for each cursor position so it is built once. Favorite marks
 * come from a separate favorites table, which is reloaded whenever the cursor changes. The class
 * also runs a multi-choice action mode. onCreateActionMode inflates the operation menu and opens a
 * favorites helper. onPrepareActionMode enables items according to how many rows are checked.
 * onActionItemClicked copies the checked rows into the hub's selection and the clipboard before
 * dispatching the operation, and onDestroyActionMode calls back the registered fragments.
 */
package com.obtatec.filemanager;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoMultiChoiceCursorAdapter;
import amigoui.widget.AmigoTextView;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.Statistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FileListCursorAdapter extends AmigoMultiChoiceCursorAdapter{
	private static final String TAG = "FileManager_FileListCursorAdapter";

	private FileViewInteractionHub mFileViewInteractionHub;
	private FileIconHelper mFileIcon;
	private final LayoutInflater mFactory;
	/**
	 * Cache of FileInfo keyed by cursor position, filled lazily by getFileItem and getAllFiles; it
	 * must be cleared whenever the cursor changes, because positions then point at different rows.
	 */
	private HashMap<Integer, FileInfo> mFileNameList = new HashMap<Integer, FileInfo>();

	private Context mContext;
    private Menu mMenu;
    /**
     * Most recent send-eligibility check; prepareMenuItemSend replaces it on every menu
     * preparation.
     */
    private AsyncTask<Set<Long>, Void, Boolean> mSendAsyncTask;
    /**
     * Opened in onCreateActionMode and read by the favorite checks in onPrepareActionMode and
     * prepareMenuFavorite; released through closeDatabase.
     */
    private FavoriteDatabaseHelper databaseHelper;
    /**
     * Holder of the view most recently created or bound; each newViewImpl or bindViewImpl call
     * overwrites it.
     */
    private ViewHolder mHolder;
    /**
     * Favorite paths read from column 2 of the favorites table on each cursor change; bindViewImpl
     * marks rows whose path is in this list.
     */
    private List<String> mFavoriteList;
    
    /**
     * True between onCreateActionMode and onDestroyActionMode; while set, bound rows hide their
     * category arrow.
     */
    private boolean mIsInActionMode;
    /**
     * Fragments to refresh once action mode ends; the list is emptied at that point, so each
     * registration yields a single callback.
     */
    private List<AmigoFragment> watcherList = new ArrayList<AmigoFragment>();
    
    public void addWatcher(AmigoFragment comp) {
    	watcherList.add(comp);
    }

	public FileListCursorAdapter(Bundle savedInstanceState, Context context,
			Cursor c, FileViewInteractionHub fileViewInteractionHub,
			FileIconHelper fileIcon) {
		super(savedInstanceState, context, c, false);
		mFactory = LayoutInflater.from(context);
		mFileViewInteractionHub = fileViewInteractionHub;
		mFileIcon = fileIcon;
		mContext = context;
		mFavoriteList = new ArrayList<String>();
	}

	@Override
	public void bindViewImpl(View view, Context context, Cursor cursor) {
		// Reads the holder that newViewImpl stored as the view tag, so no child view lookups are
		// repeated here.
		mHolder = (ViewHolder) view.getTag();
		FileInfo fileInfo = getFileItem(cursor.getPosition());
		// When the file-based lookup returns null, a FileInfo is built straight from the cursor
		// columns so the row still shows its name, size and date; it is not cached, so the next
		// bind tries the lookup again.
		if (fileInfo == null) {
			fileInfo = new FileInfo();
		    try {
				fileInfo.dbId = cursor.getLong(0);
				fileInfo.filePath = cursor.getString(1);
				fileInfo.fileName = Util.getNameFromFilepath(fileInfo.filePath);
				fileInfo.fileSize = cursor.getLong(2);
				fileInfo.modifiedDate = cursor.getLong(3);
			} catch (Exception e) {
			    Log.e(TAG, "bindView: exception = " + e);
			}
		}
		if (mIsInActionMode) {
			mHolder.mCategoryArrow.setVisibility(View.GONE);
		} else {
			mHolder.mCategoryArrow.setVisibility(View.VISIBLE);
		}
		// Only ever sets the favorite flag to true; a FileInfo already marked keeps its mark.
		updateFileInfoFavoriteState(fileInfo);
		FileListItem.setupFileListItemInfo(mContext, mHolder, fileInfo,
				mFileIcon, mFileViewInteractionHub);
	}
	
	private void updateFileInfoFavoriteState(FileInfo fileInfo) {
		if (mFavoriteList.contains(fileInfo.filePath)) {
			fileInfo.setFavorite(true);
        }
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// The cache is cleared before the swap because its keys are positions in the old cursor.
		mFileNameList.clear();
		super.changeCursor(cursor);
		getAllFavoriteFromDB();
	}
	
    /**
     * Rebuilds the favorite path list from the favorites query using a local helper separate from
     * the field; the cursor and the helper are both closed in finally, and a null cursor leaves
     * the list empty.
     */
    private void getAllFavoriteFromDB() {
        mFavoriteList.clear();
        FavoriteDatabaseHelper databaseHelper = new FavoriteDatabaseHelper(mContext, null);
        Cursor c = databaseHelper.query();
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    String path = c.getString(2);
                    mFavoriteList.add(path);
                }
            } else {
                Log.e(TAG, "cursor == null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            databaseHelper.close();
        }
    }

	void cleanUp() {
		LogUtil.d(TAG, "cleanUp.");
		mFileViewInteractionHub.clearSelection();
	}

	public void clearFileNameList() {
		mFileNameList.clear();
	}
	
	/**
	 * Closes the helper opened by onCreateActionMode; it does nothing if action mode has never
	 * started.
	 */
	public void closeDatabase() {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
	}

	/**
	 * Builds a FileInfo from the path in column 1 through Util.GetFileInfo, then copies the id
	 * from column 0. It returns null for a null or empty cursor or when the lookup yields null; on
	 * an exception it logs and returns whatever was built so far.
	 */
	private FileInfo getFileInfo(Cursor cursor) {
        FileInfo lFileInfo = null;
        try {
            if ((null != cursor) && (0 != cursor.getCount())) {
                String lFilePath = cursor.getString(1);
                lFileInfo = Util.GetFileInfo(lFilePath);
            }
            if (null != lFileInfo) {
                lFileInfo.dbId = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e("FileListCursorAdapter", "Bad things happen: " + e.getMessage());
        }
        return lFileInfo;
    }

	public Collection<FileInfo> getAllFiles() {
		// A full cache is returned as is; otherwise the cursor is walked from the first row and
		// only the missing positions are filled. The walk moves the shared cursor's position.
		if (mFileNameList.size() == getCount())
			return mFileNameList.values();
		Cursor cursor = getCursor();
		try {
			if (cursor.moveToFirst()) {
				do {
					Integer position = cursor.getPosition();
					if (mFileNameList.containsKey(position))
						continue;
					FileInfo f = getFileInfo(cursor);
					// Rows whose lookup fails stay out of the cache, so the result can hold fewer
					// items than getCount and the next call scans again. The values come back in
					// HashMap order, not in list order.
					if (f != null)
						mFileNameList.put(position, f);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		    Log.e(TAG, "getAllFiles: exception = " + e);
		}
		return mFileNameList.values();
	}

	public List<Object> getAllFilesOfList() {
		// toArray copies the values, so the returned fixed-size list does not follow later changes
		// to the cache.
		return Arrays.asList(getAllFiles().toArray());
	}

	public FileInfo getFileItem(int position) {
		if (mFileNameList.containsKey(position)) {
			return mFileNameList.get(position);
		}

		// CursorAdapter.getItem moves the cursor to the position and returns it, so getFileInfo
		// reads that row.
		Cursor cursor = (Cursor) getItem(position);
		FileInfo fileInfo = getFileInfo(cursor);
		if (fileInfo == null) {
		    Log.e(TAG, "getFileItem: fileInfo is null");
			// Null results are not cached, so the next call for this position looks the file up
			// again.
			return null;
		}
		try {
			fileInfo.dbId = cursor.getLong(0);

		} catch (Exception e) {
		    Log.e(TAG, "getFileItem: exception = " + e);
		}
		mFileNameList.put(position, fileInfo);
		return fileInfo;
	}

	/**
	 * Fills only the id, path, name, size and date from the cursor, without touching the file
	 * system; every other field keeps its default.
	 */
	private FileInfo createFakeFileInfo(int position) {
		Cursor cursor = (Cursor) getItem(position);
		FileInfo fileInfo = new FileInfo();
		try {
			fileInfo.dbId = cursor.getLong(0);
			fileInfo.filePath = cursor.getString(1);
			fileInfo.fileName = Util.getNameFromFilepath(fileInfo.filePath);
			fileInfo.fileSize = cursor.getLong(2);
			fileInfo.modifiedDate = cursor.getLong(3);
		} catch (Exception e) {
		    Log.e(TAG, e.getMessage(), e);
		}
		return fileInfo;
	}
	
	@Override
    public boolean isItemCheckable(int position) {
		// No row can be checked while a cut or copy is pending, while the current path is the root
		// path or a storage root, or when the activity was started from outside; mContext must be
		// an Activity for this cast.
		if (mFileViewInteractionHub.isCutOrCopyState() 
				|| mFileViewInteractionHub.getCurrentPath().equals(DefaultStorageManager.getInstance().getROOT_PATH())
				|| DefaultStorageManager.getInstance().isRootPath(mFileViewInteractionHub.getCurrentPath()) 
                || FileViewInteractionHub.isCalledFromOutside((Activity) mContext)) {
            return false;
        } else {
            return super.isItemCheckable(position);
        }
    }
	

	@Override
	public View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		View view = mFactory.inflate(R.layout.category_file_browser_item,
				parent, false);
		mHolder = new ViewHolder();
		mHolder.mFileName = (AmigoTextView) view.findViewById(R.id.file_name);
		mHolder.mFileCount = (AmigoTextView) view.findViewById(R.id.file_count);
		mHolder.mModifiedTime = (AmigoTextView) view.findViewById(R.id.modified_time);
		mHolder.mFileSize = (AmigoTextView) view.findViewById(R.id.file_size);
		mHolder.mFileAppName = (AmigoTextView) view.findViewById(R.id.file_app_name);
		mHolder.mFileImage = (ImageView) view.findViewById(R.id.file_image);
		mHolder.mFileImageFrame = (ImageView) view.findViewById(R.id.file_image_frame);
		mHolder.mFavoriteImage = (ImageView) view.findViewById(R.id.iv_favorite);
		mHolder.mFileImageCover = (ImageView) view.findViewById(R.id.file_image_cover);
		mHolder.mCategoryArrow = (ImageView) view.findViewById(R.id.category_arrow);
		view.setTag(mHolder);
		return view;
	}
	
	public boolean ismIsInActionMode() {
        return mIsInActionMode;
    }

	/**
	 * Switches the action bar to navigation index 1 and sets the category-page flag first; nothing
	 * happens if that index is already selected.
	 */
	private void scrollToSDcardTab() {
		AmigoActionBar actionBar = ((FileExplorerActivity) mContext).getAmigoActionBar();
		if (actionBar.getSelectedNavigationIndex() != 1) {
			Util.setmIsCategoryPage(true);
			actionBar.setSelectedNavigationItem(1);
		}
	}

	// Copies the checked items into the hub's selection and the clipboard, leaves action mode and
	// runs the chosen operation.
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		LogUtil.d(TAG, "onActionItemClicked, item: " + item.getTitle());
		// The selection and the cache are cleared first, so the selection holds exactly the
		// current checked set, with FileInfo objects rebuilt from the files.
		mFileViewInteractionHub.getSelectedFileList().clear();
		clearFileNameList();
		Set<Long> checkedItems = getCheckedItems();
		Log.d(TAG, "checkedItems : " + checkedItems);
		Long[] positions = checkedItems.toArray(new Long[checkedItems.size()]);
		// Sorting keeps the selection in list order; for example, checked positions {5, 2} are
		// added as 2 and then 5.
		Arrays.sort(positions);
		for (Long position : positions) {
			FileInfo fileInfo = getFileItem(position.intValue());
			if (fileInfo != null) {
				fileInfo.selected = true;
				mFileViewInteractionHub.getSelectedFileList().add(fileInfo);
			} else if (item.getItemId() == R.id.action_delete) {
				FileInfo fakeInfo = createFakeFileInfo(position.intValue());
				fakeInfo.selected = true;
				mFileViewInteractionHub.getSelectedFileList().add(fakeInfo);
			} else {
				Log.e(TAG, "fileInfo == null.");
			}
		}
		Clipboard.getInstance().setContentsFileInfo(null);
		Clipboard.getInstance().setContentsFileInfo(mFileViewInteractionHub.getSelectedFileList());
		// Action mode is finished before the operation runs, so the operation starts with the list
		// back in normal mode.
		finishActionMode();
		FileListAdapter.dispatch(mFileViewInteractionHub, item.getItemId());
		// copy and move go on in the storage tab, where the target folder is chosen
		if (item.getItemId() == R.id.action_copy || item.getItemId() == R.id.action_move) {
			scrollToSDcardTab();
		}
		return true;
	}

	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		LogUtil.d(TAG, "onCreateActionMode.");
		// mContext must be an Activity; the favorites helper opened here is what
		// onPrepareActionMode's favorite checks query.
		mIsInActionMode = true;
		Statistics.onEvent(mContext, "\u6279\u91cf\u754c\u9762");
		mFileViewInteractionHub.cancelForcetouchListener();
		FileExplorerActivity.setActionMode(mode);
		databaseHelper = new FavoriteDatabaseHelper(mContext, null);
		MenuInflater inflater = ((Activity) mContext).getMenuInflater();
		mMenu = menu;
		inflater.inflate(R.menu.operation_menu_light, mMenu);
		SecretManager.getInstance().setInActionMode(true);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Undoes what onCreateActionMode set, then refreshes each watcher once and empties the
		// list before the base class ends the mode.
		SecretManager.getInstance().setInActionMode(false);
		mFileViewInteractionHub.setForcetouchListener();
		FileExplorerActivity.setActionMode(null);
		mIsInActionMode = false;
		for (AmigoFragment comp : watcherList) {
			comp.refreshUIAfterExitActionMode();
		}
		watcherList.clear();
		super.onDestroyActionMode(mode);
	}

	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		LogUtil.d(TAG, "onPrepareActionMode.");
		// Three cases. With no rows checked, every operation is disabled. With one row checked,
		// the favorite title follows that row, and the ringtone, rename and picture items follow
		// its file type. With several rows checked, rename and info are disabled and
		// prepareMenuFavorite sets the title. In both checked cases, send is enabled later by
		// SendAsyncTask.
		int checkedCount = getCheckedItemCount();
		Set<Long> checkedItems = getCheckedItems();
		Log.d(TAG, "list.size(): " + checkedCount);
		if (checkedCount == 0) {
			mMenu.findItem(R.id.action_delete).setEnabled(false);
			mMenu.findItem(R.id.action_copy).setEnabled(false);
			mMenu.findItem(R.id.action_move).setEnabled(false);
			mMenu.findItem(R.id.action_send).setEnabled(false);
			mMenu.findItem(R.id.action_rename).setEnabled(false);
			mMenu.findItem(R.id.action_favorite).setEnabled(false);
			mMenu.findItem(R.id.action_info).setEnabled(false);
			initEncryptMenuItem(false);
			initCompressedMenuItem(false);
			mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
			mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
			mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
		} else if (checkedCount == 1) {
			mMenu.findItem(R.id.action_delete).setEnabled(true);
			mMenu.findItem(R.id.action_copy).setEnabled(true);
			mMenu.findItem(R.id.action_move).setEnabled(true);
			mMenu.findItem(R.id.action_favorite).setEnabled(true);
			mMenu.findItem(R.id.action_info).setEnabled(true);
			Log.d(TAG, "checkedItems : " + checkedItems);
			FileInfo fileInfo = null;
			// With exactly one checked position, the loop leaves fileInfo describing that single
			// row.
			for (Long position : checkedItems) {
				fileInfo = getFileInfo((Cursor) getItem(position.intValue()));
			}
			if (fileInfo != null) {
				int titleId = databaseHelper.isFavorite(fileInfo.filePath) ? R.string.operation_unfavorite
						: R.string.operation_favorite;
				mMenu.findItem(R.id.action_favorite).setTitle(titleId);
			} else {
				Log.d(TAG, "null == file");
			}
			prepareMenuItemSend(checkedItems);
			initEncryptMenuItem(true);
			initCompressedMenuItem(true);
			prepareMenuItemRingtone(fileInfo);
			prepareMenuItemRename(fileInfo);
			prepareMenuItemSetPicture(fileInfo);
		} else {
			mMenu.findItem(R.id.action_delete).setEnabled(true);
			mMenu.findItem(R.id.action_copy).setEnabled(true);
			mMenu.findItem(R.id.action_move).setEnabled(true);
			prepareMenuItemSend(checkedItems);
			mMenu.findItem(R.id.action_rename).setEnabled(false);
			prepareMenuFavorite();
			mMenu.findItem(R.id.action_info).setEnabled(false);
			initEncryptMenuItem(true);
			initCompressedMenuItem(true);
			mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
			mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
			mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
		}
		((FileExplorerActivity) mContext).getAmigoActionBar().updateActionMode();
		return true;
	}

	private void initCompressedMenuItem(boolean enabled) {
		mMenu.findItem(R.id.action_compress).setEnabled(enabled);
	}

	/**
	 * When security is not supported, the encrypt item is hidden and the enabled argument has no
	 * effect.
	 */
	private void initEncryptMenuItem(boolean enabled) {
		if (SecretManager.getInstance().isSupportSecurity()) {
			mMenu.findItem(R.id.action_encrypt).setVisible(true);
			mMenu.findItem(R.id.action_encrypt).setEnabled(enabled);
		} else {
			mMenu.findItem(R.id.action_encrypt).setVisible(false);
		}
	}

	// Shows "unfavorite" only when every checked item is already a favorite.
	private void prepareMenuFavorite() {
		mMenu.findItem(R.id.action_favorite).setEnabled(true);
		Set<Long> checkedItems = getCheckedItems();
		int favoriteCount = 0;
		for (Long position : checkedItems) {
			// Rows with no FileInfo or an empty path count as not favorite. For example, with 3
			// checked and 2 favorites, 2 < 3, so the title stays "favorite".
			FileInfo fileInfo = mFileViewInteractionHub.getItem(position.intValue());
			if (fileInfo != null && !TextUtils.isEmpty(fileInfo.filePath)
					&& databaseHelper.isFavorite(fileInfo.filePath)) {
				favoriteCount++;
			}
		}
		Log.d(TAG, "FileListCursorAdapter, checked items count: " + checkedItems.size()
				+ ", favorite items count: " + favoriteCount);
		if (favoriteCount < checkedItems.size()) {
			mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_favorite);
		} else {
			mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_unfavorite);
		}
	}

	private void prepareMenuItemRename(FileInfo fileInfo) {
		// An unknown file leaves rename visible but disabled; built-in resources hide it entirely.
		if (fileInfo == null) {
			mMenu.findItem(R.id.action_rename).setVisible(true);
			mMenu.findItem(R.id.action_rename).setEnabled(false);
		} else if (EditUtility.isBuiltInResource(fileInfo.filePath)) {
			mMenu.findItem(R.id.action_rename).setVisible(false);
		} else {
			mMenu.findItem(R.id.action_rename).setVisible(true);
			mMenu.findItem(R.id.action_rename).setEnabled(true);
		}
	}

	private void prepareMenuItemRingtone(FileInfo fileInfo) {
		// The ringtone items are shown only when the MIME type found from the path starts with
		// "audio/".
		if (fileInfo != null && !TextUtils.isEmpty(fileInfo.filePath)
				&& MimeUtils.getMimeType(fileInfo.filePath).startsWith("audio/")) {
			mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(true);
			mMenu.findItem(R.id.action_set_message_bell).setVisible(true);
		} else {
			mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
			mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
		}
	}

	private void prepareMenuItemSend(Set<Long> checkedItems) {
		// A still-running earlier check is cancelled; AsyncTask does not call onPostExecute for a
		// cancelled task, so only the latest checked set decides the send item.
		if (mSendAsyncTask != null && mSendAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSendAsyncTask.cancel(true);
			mSendAsyncTask = null;
		}
		// The thread pool executor runs the check alongside other tasks instead of queueing it
		// behind them on the serial executor.
		mSendAsyncTask = new SendAsyncTask(checkedItems).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, checkedItems);
	}

	private void prepareMenuItemSetPicture(FileInfo fileInfo) {
		if (fileInfo != null && !TextUtils.isEmpty(fileInfo.filePath)
				&& MimeUtils.getMimeType(fileInfo.filePath).startsWith("image/")) {
			mMenu.findItem(R.id.action_set_picture_as).setVisible(true);
		} else {
			mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
		}
	}

	// Enables "send" only when none of the checked items is a directory.
	private class SendAsyncTask extends AsyncTask<Set<Long>, Void, Boolean> {
		// Paths are read from the shared cursor on the UI thread, before the task starts.
		private final List<String> mPaths = new ArrayList<String>();

		SendAsyncTask(Set<Long> checkedItems) {
			for (Long position : checkedItems) {
				try {
					Cursor cursor = (Cursor) getItem(position.intValue());
					if ((null != cursor) && (0 != cursor.getCount())) {
						mPaths.add(cursor.getString(1));
					}
				} catch (Exception e) {
					Log.e(TAG, "SendAsyncTask: exception = " + e);
				}
			}
		}

		@Override
		protected Boolean doInBackground(Set<Long>... params) {
			Log.d(TAG, "doInBackground");
			for (String path : mPaths) {
				if (isCancelled()) {
					Log.e(TAG, "canceled.");
					// A cancelled task stops early; its result is never delivered to
					// onPostExecute.
					break;
				}
				FileInfo fileInfo = null;
				try {
					fileInfo = Util.GetFileInfo(path);
				} catch (Exception e) {
					Log.e(TAG, "doInBackground: exception = " + e);
				}
				if (fileInfo != null && fileInfo.isDir) {
					return Boolean.FALSE;
				}
			}
			return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG, "onPostExecute");
			// Runs on the UI thread, where the menu can be changed; mContext must be an
			// AmigoActivity for the action bar refresh.
			mMenu.findItem(R.id.action_send).setEnabled(result);
			((AmigoActivity) mContext).getAmigoActionBar().updateActionMode();
			super.onPostExecute(result);
		}
	}

}
