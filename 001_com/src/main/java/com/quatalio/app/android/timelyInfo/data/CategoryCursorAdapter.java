/*
 * Backs file category lists with multi-select: subclasses supply the row views, and this class
 * turns cursor rows (id in column 0, path in column 1) into FileInfo objects and drives the
 * batch-operation action mode. changeCursor reloads favorite paths from the favorite database and
 * empties the position cache before swapping cursors, so both follow the new data.
 * onCreateActionMode inflates the operation menu and stores it, and onPrepareActionMode and its
 * helpers depend on that stored menu. onPrepareActionMode enables items by selection count and
 * starts a background favorite check that later retitles the favorite item. A clicked action hands
 * the checked positions to a helper that builds a FileInfo list in the background; the mode then
 * finishes, and registered watcher fragments are refreshed and dropped.
 */
package com.quatalio.app.android.timelyInfo.data;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoMultiChoiceCursorAdapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.quatalio.app.android.timelyInfo.filemanager.BaseFragment;
import com.quatalio.app.android.timelyInfo.filemanager.EditUtility;
import com.quatalio.app.android.timelyInfo.filemanager.FavoriteDatabaseHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.IActionModeMenuCallback;
import com.quatalio.app.android.timelyInfo.filemanager.MimeUtils;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.filemanager.SecretManager;
import com.quatalio.app.android.timelyInfo.filemanager.Util;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;
import com.quatalio.app.android.timelyInfo.utils.Statistics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CategoryCursorAdapter extends AmigoMultiChoiceCursorAdapter {

	private Context mContext;
	/**
	 * Cache from cursor position to parsed FileInfo, filled by getAllFiles and emptied on every
	 * changeCursor because positions refer to the previous cursor.
	 */
	private ConcurrentHashMap<Integer,FileInfo> mFileNameMap = new ConcurrentHashMap<Integer,FileInfo>();
	private Cursor mCursor;
	private static final String TAG = "FileManager_CategoryCursorAdapter";
	/**
	 * Fragments to refresh when action mode ends; the list is cleared at that point, so a fragment
	 * must register again for each mode.
	 */
	private List<BaseFragment> watcherList = new ArrayList<BaseFragment>();
	private Menu mMenu;
	private boolean mIsInActionMode;

	/**
	 * Holds the latest favorite-state task so that a running one can be cancelled when the
	 * selection changes.
	 */
	AsyncTask<Set<Long>, Void, Boolean> favoriteTask;
	/**
	 * Paths read from column 2 of the favorites database, compared against FileInfo.filePath.
	 */
	private ArrayList<String> mFavoriteList;
	private HandleActionItemClickedHelper handleActionItemClickedHelper;
	private IActionModeMenuCallback mActionModeMenuCallback;

	public CategoryCursorAdapter(Bundle savedInstanceState,
			Context context ,Cursor cursor, IActionModeMenuCallback actionModeMenuCallback) {
		super(savedInstanceState,context, cursor, false);
		mContext = context;
		mActionModeMenuCallback = actionModeMenuCallback;
		mFavoriteList =  new ArrayList<String>();
		handleActionItemClickedHelper = new HandleActionItemClickedHelper();
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Favorites are reloaded before the swap so that checks made against the new rows see
		// current database contents.
		getAllFavoriteFromDB();
		mFileNameMap.clear();
		super.changeCursor(cursor);
	}

	public void addWatcher(BaseFragment watcher) {
		watcherList.add(watcher);
	}

	public void removeWatcher(BaseFragment watcher) {
		watcherList.remove(watcher);
	}

	public abstract View newViewImpl(Context context, Cursor cursor,
			ViewGroup parent);

	public void bindViewImpl(View view, Context context, Cursor cursor) {
		mCursor = cursor;
	}

	/**
	 * Returns the cache when its size already equals getCount; otherwise walks every row and
	 * parses only uncached positions. Rows that fail to parse are never cached, so with 10 rows
	 * and 1 unparsable path the cache stays at 9 and every call rescans. The result is the map's
	 * live values view.
	 */
	public Collection<FileInfo> getAllFiles() {
		if (mFileNameMap.size() == getCount()) {
			return mFileNameMap.values();
		}
		Cursor cursor = this.getCursor();
		try {
			if (cursor.moveToFirst()) {
				do {
					Integer position = cursor.getPosition();
					if (!mFileNameMap.containsKey(position)) {
						FileInfo FileInfo = getFileInfo(cursor);
						if (FileInfo != null) {
							mFileNameMap.put(position, FileInfo);
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// On an error the entries cached so far are still returned.
			Log.e(TAG, "getAllFiles: exception = " + e);
		}
		return mFileNameMap.values();
	}

	/**
	 * Reads the path from column 1 and the id from column 0; returns null for a null or empty
	 * cursor or when Util.GetFileInfo gives null, and logs rather than throws on errors.
	 */
	private FileInfo getFileInfo(Cursor cursor) {
		FileInfo f = null;
		try {
			if (cursor != null && cursor.getCount() != 0) {
				f = Util.GetFileInfo(cursor.getString(1));
			}
			if (f != null) {
				f.dbId = cursor.getLong(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "Bad things happen: " + e.getMessage());
		}
		return f;
	}

	/**
	 * Synchronized with getView and getItemId because the background tasks below call this while
	 * the UI thread binds rows from the same cursor.
	 */
	public synchronized FileInfo getFileInfo(int position) {
		return getFileInfo((Cursor) getItem(position));
	}

	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	@Override
	public synchronized long getItemId(int position) {
		return super.getItemId(position);
	}

	/**
	 * Builds a FileInfo straight from columns 0 to 3 (id, path, size, modified date) without
	 * parsing the path; fields left unread after an error keep their defaults.
	 */
	private FileInfo createFakeFileInfo(int position) {
		Cursor cursor = (Cursor) getItem(position);
		FileInfo info = new FileInfo();
		try {
			info.dbId = cursor.getLong(0);
			info.filePath = cursor.getString(1);
			info.fileName = Util.getNameFromFilepath(info.filePath);
			info.fileSize = cursor.getLong(2);
			info.modifiedDate = cursor.getLong(3);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}
		return info;
	}

	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		Log.d(TAG, "onActionItemClicked."+"Title: "+item.getTitle());
		// The checked set is taken before finishActionMode runs; the helper's work continues
		// asynchronously after the mode closes.
		handleActionItemClickedHelper.onActionItemClicked(item,getCheckedItems());
		finishActionMode();
		return true;
	}

	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		Log.d(TAG, "onCreateActionMode");
		Statistics.onEvent(mContext, "批量界面");
		mIsInActionMode = true;
		// Switches the action bar to its one-line layout for the duration of the mode;
		// onDestroyActionMode switches it back.
		setupActionbarOneline(true);

		// Stored for the prepare helpers and FavoriteAsyncTask, which look items up on it later.
		mMenu=menu;
		// mContext must be an Activity here and an AmigoActivity elsewhere in this class, or the
		// casts throw ClassCastException.
		Activity activity = (Activity) mContext;
		MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(R.menu.operation_menu_light, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		Log.d(TAG, "onDestroyActionMode");
		mIsInActionMode = false;
		setupActionbarOneline(false);

		((AmigoActivity) mContext).invalidateOptionsMenu();
		// Watchers are refreshed before the list is emptied and before the superclass ends the
		// mode.
		for (BaseFragment watcher : watcherList) {
			watcher.refreshUI();
		}
		watcherList.clear();
		super.onDestroyActionMode(mode);
	}

	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		final int selectNum = getCheckedItemCount();
		final Set<Long> checkedItems = getCheckedItems();
		Log.d(TAG, "Selected number: " + selectNum + " [" + checkedItems + "]");

		// With nothing selected every operation is disabled and the type-specific ringtone and
		// picture items are hidden.
		if (selectNum == 0) {
			menu.findItem(R.id.action_delete).setEnabled(false);
			menu.findItem(R.id.action_copy).setEnabled(false);
			menu.findItem(R.id.action_move).setEnabled(false);
			menu.findItem(R.id.action_send).setEnabled(false);
			menu.findItem(R.id.action_rename).setEnabled(false);
			menu.findItem(R.id.action_favorite).setEnabled(false);
			menu.findItem(R.id.action_info).setEnabled(false);

			initEncryptMenuItem(false);
			initCompressedMenuItem(false);

			menu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
			menu.findItem(R.id.action_set_message_bell).setVisible(false);
			menu.findItem(R.id.action_set_picture_as).setVisible(false);
		} else if (selectNum == 1) {
			menu.findItem(R.id.action_delete).setEnabled(true);
			menu.findItem(R.id.action_copy).setEnabled(true);
			menu.findItem(R.id.action_move).setEnabled(true);
			menu.findItem(R.id.action_favorite).setEnabled(true);
			menu.findItem(R.id.action_info).setEnabled(true);

			FileInfo fileInfo = null;
			// With one checked item this loop runs once and leaves fileInfo as that item's
			// FileInfo, or null if it fails to parse.
			for (Long pos:checkedItems) {
				fileInfo = getFileInfo(pos.intValue());
			}
			prepareMenuFavorite();

			prepareMenuItemSend(checkedItems);
			initEncryptMenuItem(true);
			initCompressedMenuItem(true);

			prepareMenuItemRingtone(fileInfo);
			prepareMenuItemRename(fileInfo);
			prepareMenuItemSetPicture(fileInfo);
		} else {
			menu.findItem(R.id.action_delete).setEnabled(true);
			menu.findItem(R.id.action_copy).setEnabled(true);
			menu.findItem(R.id.action_move).setEnabled(true);
			prepareMenuItemSend(checkedItems);
			menu.findItem(R.id.action_rename).setEnabled(false);
			prepareMenuFavorite();

			menu.findItem(R.id.action_info).setEnabled(false);
			initEncryptMenuItem(true);
			initCompressedMenuItem(true);

			menu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
			menu.findItem(R.id.action_set_message_bell).setVisible(false);
			menu.findItem(R.id.action_set_picture_as).setVisible(false);
		}

		((AmigoActivity) mContext).getAmigoActionBar().updateActionMode();
		return true;
	}

	/**
	 * Both ringtone items are shown only for a non-empty path whose MIME type starts with
	 * "audio/".
	 */
	private void prepareMenuItemRingtone(FileInfo fileInfo){
		if (fileInfo != null && !TextUtils.isEmpty(fileInfo.filePath) && 
		MimeUtils.getMimeType(fileInfo.filePath).startsWith("audio/")) {
			mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(true);
			mMenu.findItem(R.id.action_set_message_bell).setVisible(true);
		}else{
			mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
			mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
		}
	}

	/**
	 * A null fileInfo leaves rename visible but disabled; built-in resources hide rename entirely.
	 */
	private void prepareMenuItemRename(FileInfo fileInfo){
		if(fileInfo == null){
			mMenu.findItem(R.id.action_rename).setVisible(true);
			mMenu.findItem(R.id.action_rename).setEnabled(false);
		}else if(EditUtility.isBuiltInResource(fileInfo.filePath)){
			mMenu.findItem(R.id.action_rename).setVisible(false);
		}else{
			mMenu.findItem(R.id.action_rename).setVisible(true);
			mMenu.findItem(R.id.action_rename).setEnabled(true);
		}
	}

	private void prepareMenuItemSetPicture(FileInfo fileInfo){
		if (fileInfo != null && !TextUtils.isEmpty(fileInfo.filePath) && 
		MimeUtils.getMimeType(fileInfo.filePath).startsWith("image/")) {
			mMenu.findItem(R.id.action_set_picture_as).setVisible(true);
		}else{
			mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
		}
	}

	/**
	 * Prevents overlapping action tasks through a state byte. executeOnExecutor calls onPreExecute
	 * before returning, so the state becomes WORKING at once and further clicks are dropped until
	 * onPostExecute or onCancelled resets it to IDLE.
	 */
	private class HandleActionItemClickedHelper{

		public static final byte STATE_IDLE = 0;
		public static final byte STATE_WORKING = 1;
		private static final String TAG = "FileManager_HandleActionItemClickedHelper";

		private byte state = STATE_IDLE;
		private byte getState() {
			return state;
		}

		private boolean isWorking(){
			return getState() == STATE_WORKING;
		}

		private void setState(byte state) {
			this.state = state;
		}

		public void onActionItemClicked(MenuItem item,
				Set<Long> checkedItems) {
			if(isWorking()){
				Log.d(TAG, "task is woring, return.");
				return;
			}
			LogUtil.d( TAG, "onActionItemClicked, item: ",String.valueOf(item.getTitle()));
			
			new HandleAsyncTask(item,checkedItems).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		private class HandleAsyncTask extends AsyncTask<Integer, Integer, ArrayList<FileInfo>>{

			private MenuItem menuItem;
			private Set<Long> checkedItems;
			public HandleAsyncTask(MenuItem menuItem,Set<Long> checkedItems){
				this.menuItem = menuItem;
				this.checkedItems = checkedItems;
			}
			@Override
			protected void onCancelled() {
				Log.d(TAG, "onCancelled.");
				setState(STATE_IDLE);
			}

			@Override
			protected void onPreExecute() {
				Log.d(TAG, "onPreExecute.");
				setState(STATE_WORKING);
			}


			@Override
			protected ArrayList<FileInfo> doInBackground(Integer... params) {
				Log.d(TAG, "doInBackground begin.");
				ArrayList<FileInfo> files = new ArrayList<FileInfo>();
				Log.d(TAG, "checkedItems : " + checkedItems);
				// The sort makes the resulting list follow row order regardless of the set's
				// iteration order.
				final Long[] array = checkedItems
						.toArray(new Long[checkedItems.size()]);
				// sort the positions in ascending order
				Arrays.sort(array);
				for (long i : array) {
					FileInfo info = getFileInfo((int) i);
					if (info != null) {
						files.add(info);
					} else if(menuItem.getItemId() == R.id.action_delete){
						info = createFakeFileInfo((int) i);
						info.selected = true;
						files.add(info);
					} else {
						Log.e(TAG, "fileInfo == null.");
					}
				}
				Log.d(TAG, "doInBackground end.");
				return files;
			}

			@Override
			protected void onPostExecute(ArrayList<FileInfo> result) {
				Log.d(TAG, "onPostExecute.");
				setState(STATE_IDLE);
			}
			
		}

	}

	private void prepareMenuItemSend(final Set<Long> checkedItems) {
		mMenu.findItem(R.id.action_send).setEnabled(true);
	}

	/**
	 * A still-running earlier check is cancelled before a new one starts; a cancelled AsyncTask
	 * never reaches onPostExecute, so its stale result cannot overwrite the title.
	 */
	private void prepareMenuFavorite() {
		mMenu.findItem(R.id.action_favorite).setEnabled(true);

		final Set<Long> checkedItems=getCheckedItems();
		if(favoriteTask != null && favoriteTask.getStatus() == AsyncTask.Status.RUNNING){
			favoriteTask.cancel(true);
			favoriteTask = null;
		}
		favoriteTask = new FavoriteAsyncTask()
		.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, checkedItems);

	}

	/**
	 * The encrypt item is shown only when SecretManager supports security, and then enabled
	 * according to newState.
	 */
	private void initEncryptMenuItem(boolean newState) {
		if (SecretManager.getInstance().isSupportSecurity()) {
			mMenu.findItem(R.id.action_encrypt).setVisible(true);
			mMenu.findItem(R.id.action_encrypt).setEnabled(newState);
		} else {
			mMenu.findItem(R.id.action_encrypt).setVisible(false);
		}
	}

	private void initCompressedMenuItem(boolean newState) {
		mMenu.findItem(R.id.action_compress).setEnabled(newState);
	}

	/**
	 * Works out whether any checked file is not yet a favorite, which chooses between the favorite
	 * and unfavorite titles.
	 */
	private class FavoriteAsyncTask extends AsyncTask<Set<Long>, Void, Boolean> {

		@Override
		protected void onCancelled() {
			Log.d(TAG, "onCancelled.");
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(Set<Long>... params) {
				Log.d(TAG, "doInBackground");
				Set<Long> checkedItems = params[0];
				int count = 0;
				for (long i : checkedItems) {
					if(isCancelled()) break;
					FileInfo info = getFileInfo((int) i);
					if (info != null && !TextUtils.isEmpty(info.filePath)
					&& mFavoriteList.contains(info.filePath)) {
						count++;
					}
				}
				// Example: 3 checked with 2 in mFavoriteList gives 2 < 3, true, titled favorite;
				// all 3 favorites gives false, unfavorite. An empty set gives 0 < 0, false.
				return count < checkedItems.size();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG, "onPostExecute:"+result);
			if(result){
				mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_favorite);
			}else{
				mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_unfavorite);
			}
			((AmigoActivity) mContext).getAmigoActionBar().updateActionMode();
			super.onPostExecute(result);
		}
	}

	/**
	 * Rebuilds mFavoriteList from column 2 of every favorite row; the finally block closes the
	 * cursor and the helper on every path, including the early return on a null cursor, which
	 * leaves the list empty.
	 */
	private void getAllFavoriteFromDB() {
		mFavoriteList.clear();
		FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(mContext,null);
		Cursor cursor = helper.query();
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String nameNdeExtension = cursor.getString(2);
					mFavoriteList.add(nameNdeExtension);
				}
			} else {
				Log.e(TAG, "cursor == null.");
				return;
			}
		} catch (Exception e) {
			Log.e(TAG, "queryAllOfPicture-exception.", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
	}

	/**
	 * Only ever sets the flag to true; a FileInfo already marked favorite is not cleared when its
	 * path is absent.
	 */
	protected void updateFileInfoFavoriteState(FileInfo info){
		Log.d(TAG, "updateFileInfoFavoriteState: "+info.filePath);
		if(mFavoriteList.contains(info.filePath)){
			Log.d(TAG, "updateFileInfoFavoriteState2: ");
			info.setFavorite(true);
		}
	}



	/**
	 * True from onCreateActionMode until onDestroyActionMode.
	 */
	public boolean ismIsInActionMode() {
		return mIsInActionMode;
	}

	/**
	 * Does nothing outside action mode.
	 */
	public void leaveActionMode() {
		if(mIsInActionMode)
			finishActionMode();
	}

	/**
	 * getDeclaredMethod searches only the action bar's exact runtime class, not its superclasses;
	 * any lookup or invocation failure is logged and the bar is left unchanged.
	 */
	private void setupActionbarOneline(boolean oneline){
		AmigoActionBar actionbar = ((AmigoActivity) mContext).getAmigoActionBar();
		try {
			// setHasEmbeddedTabs is not public, so it is called via reflection
			Method method = actionbar.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
			method.setAccessible(true);
			method.invoke(actionbar, oneline);
		} catch (Exception e) {
			Log.e(TAG, "Exception.", e);
		}

	}

}
