/*
 * Drives the batch-selection action mode for a cursor-backed category file list. Rows are turned
 * into FileInfo objects, and cursor access is always routed to the main thread. getAllFiles caches
 * these FileInfo objects by position, and changeCursor clears that cache and reloads the favorite
 * paths. onCreateActionMode inflates the menu into mMenu, which the menu helpers and
 * FavoriteAsyncTask use later, so it must run before onPrepareActionMode. onPrepareActionMode sets
 * item states by selection count. Clicks go to HandleActionItemClickedHelper, which gathers the
 * selected FileInfo on a worker thread. When the mode ends, registered fragments are refreshed
 * once.
 */
package com.quatalio.app.android.LookWorldSmallVideo.data;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoMultiChoiceCursorAdapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.BaseFragment;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.EditUtility;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FavoriteDatabaseHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.IActionModeMenuCallback;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.MimeUtils;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.SecretManager;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.Util;
import com.quatalio.app.android.LookWorldSmallVideo.utils.LogUtil;
import com.quatalio.app.android.LookWorldSmallVideo.utils.Statistics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

public abstract class CategoryCursorAdapter extends AmigoMultiChoiceCursorAdapter{
    private static final String TAG = "FileManager_CategoryCursorAdapter";
    private Context mContext;

    private Cursor mCursor;
    private IActionModeMenuCallback mActionModeMenuCallback;
    private HandleActionItemClickedHelper handleActionItemClickedHelper;
    private Menu mMenu;

    /**
     * FileInfo cache keyed by cursor position, filled by getAllFiles. changeCursor clears it
     * because positions refer to the cursor that was current when it was filled.
     */
    private ConcurrentHashMap<Integer, FileInfo> mFileNameMap = new ConcurrentHashMap<Integer, FileInfo>();
    /**
     * True from onCreateActionMode until onDestroyActionMode; leaveActionMode only finishes the
     * mode when this is set.
     */
    private boolean mIsInActionMode;
    /**
     * Fragments to refresh when the action mode ends; onDestroyActionMode empties the list
     * afterwards, so each registration is notified at most once.
     */
    private List<BaseFragment> watcherList = new ArrayList<BaseFragment>();
    /**
     * Paths of favorite files, rebuilt by getAllFavoriteFromDB on every changeCursor and read with
     * contains() from FavoriteAsyncTask's worker thread.
     */
    private ArrayList<String> mFavoriteList;

    /**
     * The most recent favorite-title task; prepareMenuFavorite cancels it while it is RUNNING
     * before starting a replacement.
     */
    AsyncTask<Set<Long>, Void, Boolean> favoriteTask;
    public CategoryCursorAdapter(Bundle bundle, Context context, Cursor c, IActionModeMenuCallback callback) {
        super(bundle, context, c, false);
        mContext = context;
        mActionModeMenuCallback = callback;
        mFavoriteList = new ArrayList<String>();
        handleActionItemClickedHelper = new HandleActionItemClickedHelper();
    }

    /**
     * Decides the favorite item title by counting how many selected rows are already favorites. It
     * returns true when at least one is not. Example: 3 selected with 2 favorites gives 2 < 3,
     * true, which shows the "favorite" title. With all 3 favorites it gives false, which shows
     * "unfavorite". An empty set gives 0 < 0, false.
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
            Set<Long> set = params[0];
            int favoriteCount = 0;
            for (long id : set) {
                // A cancel(true) from prepareMenuFavorite ends the count early; AsyncTask then
                // calls onCancelled instead of onPostExecute, so the title is left untouched.
                if (isCancelled()) {
                    break;
                }

                // The checked id is used as the cursor position. From this worker thread,
                // getFileInfo posts to the main looper and blocks, so each id costs one
                // main-thread round trip.
                FileInfo fi = getFileInfo((int) id);
                if (fi != null && !TextUtils.isEmpty(fi.filePath) && mFavoriteList.contains(fi.filePath)) {
                    favoriteCount++;
                }
            }
            return favoriteCount < set.size();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute:" + result);
            // update title of the favorite menu item
            if (result) {
                mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_favorite);
            } else {
                mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_unfavorite);
            }

            // update the actionbar
            ((AmigoActivity) mContext).getAmigoActionBar().updateActionMode();

            super.onPostExecute(result);
        }
    }
    /**
     * Keeps click handling from overlapping. state becomes WORKING in onPreExecute, which runs on
     * the main thread before executeOnExecutor returns. It goes back to IDLE in onPostExecute or
     * onCancelled, so a click arriving in between is dropped, not queued.
     */
    private class HandleActionItemClickedHelper {
        private static final String TAG = "FileManager_HandleActionItemClickedHelper";
        public static final byte STATE_IDLE = 0;
        public static final byte STATE_WORKING = 1;
        private byte state;

        public HandleActionItemClickedHelper() {
            state = STATE_IDLE;
        }

        private byte getState() {
            return state;
        }

        private boolean isWorking() {
            return getState() == STATE_WORKING;
        }

        private void setState(byte state) {
            this.state = state;
        }

        public void onActionItemClicked(MenuItem item, Set<Long> checkedItems) {
            if (isWorking()) {
                Log.d(TAG, "task is woring, return.");
                return;
            }

            LogUtil.d(TAG, "onActionItemClicked, item: ", String.valueOf(item.getTitle()));

            HandleAsyncTask ht = new HandleAsyncTask(item, checkedItems);
            ht.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Builds the list of FileInfo for the checked ids on a pool thread, in ascending id order.
         */
        private class HandleAsyncTask extends AsyncTask<Integer, Integer, ArrayList<FileInfo>> {
            private MenuItem menuItem;
            private Set<Long> checkedItems;

            public HandleAsyncTask(MenuItem menuItem, Set<Long> checkedItems) {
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

                ArrayList<FileInfo> ret = new ArrayList<FileInfo>();

                Log.d(TAG, "checkedItems : " + checkedItems);
                Long[] array = new Long[checkedItems.size()];
                array = checkedItems.toArray(array);
                // Sorting makes the list follow cursor order, e.g. checked {9, 2, 5} is processed
                // as 2, 5, 9.
                Arrays.sort(array);

                for (Long i : array) {
                    FileInfo fileInfo = getFileInfo((int) ((long) i));
                    if (fileInfo != null) {
                        ret.add(fileInfo);
                    } else if (menuItem.getItemId() == R.id.action_delete) {
                        FileInfo fi = createFakeFileInfo((int)i.longValue());
                        fi.selected = true;
                        ret.add(fi);
                    } else {
                        Log.e(TAG, "fileInfo == null.");
                    }
                }

                Log.d(TAG, "doInBackground end.");
                return ret;
            }

            @Override
            protected void onPostExecute(ArrayList<FileInfo> result) {
                Log.d(TAG, "onPostExecute.");
                setState(STATE_IDLE);
            }
        }
    }

    /**
     * Fills a FileInfo straight from cursor columns 0 to 3 (database id, path, size, modified
     * date) without Util.GetFileInfo. If any read throws, the exception is logged and the partly
     * filled object is still returned.
     */
    private FileInfo createFakeFileInfo(int position){
        // getItem moves the cursor to the given position
        Cursor cur = (Cursor)getItem(position);

        FileInfo fi = new FileInfo();
        try {
            fi.dbId = cur.getLong(0);
            fi.filePath = cur.getString(1);
            fi.fileName = Util.getNameFromFilepath(fi.filePath);
            fi.fileSize = cur.getLong(2 );
            fi.modifiedDate = cur.getLong(3);
        }catch(Exception ex){
            Log.e(TAG,ex.getMessage(),ex);
        }
        return fi;
    }

    /**
     * Registered fragments are only notified in onDestroyActionMode.
     */
    public void addWatcher(BaseFragment fragment) {
        watcherList.add(fragment);
    }

    public void removeWatcher(BaseFragment fragment) {
        watcherList.remove(fragment);
    }

    /*
     * load the paths of all favorite files from db into the list
     */
    private void getAllFavoriteFromDB() {
        // Cleared first, so a failed or null query leaves an empty list rather than paths from an
        // earlier load.
        mFavoriteList.clear();
        FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(mContext, null);
        Cursor cursor = helper.query();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 2 of the favorites query is read as the file path; these strings are
                    // later compared with FileInfo.filePath.
                    String filePath = cursor.getString(2);

                    mFavoriteList.add(filePath);
                }
            } else {
                Log.e(TAG, "cursor == null.");
            }

        } catch (Exception e) {
            Log.e(TAG, "queryAllOfPicture-exception.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // Closed in finally, so the helper is released even when the query or the row loop
            // throws.
            helper.close();
        }
    }

    /**
     * Only ever sets the flag to true; a path missing from the list leaves the FileInfo's existing
     * favorite state as it was.
     */
    protected void updateFileInfoFavoriteState(FileInfo fileInfo) {
        Log.d(TAG, "updateFileInfoFavoriteState: " + fileInfo.filePath);
        if (mFavoriteList.contains(fileInfo.filePath)) {
            Log.d(TAG, "updateFileInfoFavoriteState2: ");
            fileInfo.setFavorite(true);
        }
    }

    /**
     * Favorites are reloaded and the position cache is dropped before the swap, so entries cached
     * for the old cursor are never returned for the new one.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        getAllFavoriteFromDB();
        mFileNameMap.clear();
        super.changeCursor(cursor);
    }

    /**
     * Only records the cursor of the latest bind; no views are filled here.
     */
    public void bindViewImpl(View view, Context context, Cursor cursor) {
        mCursor = cursor;
    }

    /**
     * getItem moves the shared cursor, so the read always happens on the main thread. A
     * main-thread caller reads directly. Any other caller wraps the read in a FutureTask posted to
     * the main looper and blocks in get() until it runs. Any exception, including interruption,
     * yields null, so a worker must never call this while the main thread waits on that worker.
     */
    public FileInfo getFileInfo(final int pos){
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return getFileInfo((Cursor)getItem(pos));
        }
        FutureTask<FileInfo> task = new FutureTask<FileInfo>(new Callable<FileInfo>() {
            @Override
            public FileInfo call() {
                return getFileInfo((Cursor)getItem(pos));
            }
        });
        new Handler(Looper.getMainLooper()).post(task);
        try {
            return task.get();
        } catch (Exception e) {
            Log.e(TAG, "getFileInfo: " + e);
            return null;
        }
    }

    public abstract View newViewImpl(final Context context, final Cursor cursor, final ViewGroup parent);

    /**
     * Reads the cursor's current row: column 1 is the path handed to Util.GetFileInfo, column 0
     * becomes dbId. A null or empty cursor, a null result or a read error gives null.
     */
    private  FileInfo getFileInfo(Cursor cur) {
        FileInfo info = null;
        try {
            if (cur != null && cur.getCount() != 0) {
                info = Util.GetFileInfo(cur.getString(1));
            }
            if(info != null) {
                info.dbId = cur.getLong(0);
            }
        } catch(Exception e) {
            Log.e(TAG, "Bad things happen: " + e.getMessage());
        }
        return info;
    }

    /**
     * Returns the cache as is when it holds one entry per row; otherwise walks the whole cursor
     * and fills only the missing positions. Rows that yield null never enter the cache, so with 10
     * rows and 1 unreadable the size stays 9 and every call walks again. The walk leaves the
     * cursor moved, and what comes back is the map's live values view.
     */
    public Collection<FileInfo> getAllFiles() {
        if(mFileNameMap.size() == getCount()) return mFileNameMap.values();
        Cursor cur = getCursor();
        try {
            if(cur.moveToFirst()) {
                do {
                    Integer key = cur.getPosition();
                    // In a do-while, continue jumps to the loop condition, so moveToNext still
                    // advances past cached rows.
                    if(mFileNameMap.containsKey(key)) continue;

                    FileInfo info = getFileInfo(cur);
                    if(info != null) mFileNameMap.put(key, info);
                } while (cur.moveToNext());
            }
        } catch(Exception e) {
            Log.e(TAG, "getAllFiles: exception = " + e);
        }
        return mFileNameMap.values();
    }

    public boolean ismIsInActionMode() {
        return mIsInActionMode;
    }

    public void leaveActionMode(){
        if(mIsInActionMode)finishActionMode();
    }

    private void prepareMenuItemSend(    Set<Long> checkedItems){
        mMenu.findItem(R.id.action_send).setEnabled(true);
    }

    /**
     * Enables the item at once and lets FavoriteAsyncTask set its title later. Only a task whose
     * status is RUNNING is cancelled before the new one starts.
     */
    private void prepareMenuFavorite() {
        mMenu.findItem(R.id.action_favorite).setEnabled(true);
        Set<Long> checkedItems = getCheckedItems();
        if (favoriteTask != null && favoriteTask.getStatus() == AsyncTask.Status.RUNNING) {
            favoriteTask.cancel(true);
            favoriteTask = null;
        }
        favoriteTask = new FavoriteAsyncTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, checkedItems);
    }

    /*
     * check if need to disable encrypt menu item
     */
    private void initEncryptMenuItem(boolean enable) {
        // When security is unsupported the encrypt item is hidden and the enable flag is not
        // applied.
        if (SecretManager.getInstance().isSupportSecurity()) {
            mMenu.findItem(R.id.action_encrypt).setVisible(true);
            mMenu.findItem(R.id.action_encrypt).setEnabled(enable);
        } else {
            mMenu.findItem(R.id.action_encrypt).setVisible(false);
        }
    }

    /*
     * check if need to disable compress menu item
     */
    private void initCompressedMenuItem(boolean enable) {
        mMenu.findItem(R.id.action_compress).setEnabled(enable);
    }


    /**
     * The ringtone items show only when the single selected file's MIME type, taken from its path,
     * starts with "audio/"; a null FileInfo or empty path hides them.
     */
    private void prepareMenuItemRingtone(FileInfo fileInfo){
        if ((fileInfo == null) || TextUtils.isEmpty(fileInfo.filePath)) {
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
            return;
        }
        if (MimeUtils.getMimeType(fileInfo.filePath).startsWith("audio/")) {
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(true);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(true);
        }else{
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
        }
    }

    /**
     * Three outcomes. A null FileInfo gives visible but disabled. A built-in resource gives
     * hidden, with its enabled state left unchanged. Any other file gives visible and enabled.
     */
    private void prepareMenuItemRename(FileInfo fileInfo){
           if (fileInfo == null){
        	       mMenu.findItem(R.id.action_rename).setVisible(true);
                mMenu.findItem(R.id.action_rename).setEnabled(false);
            }else if (EditUtility.isBuiltInResource(fileInfo.filePath)){
              mMenu.findItem(R.id.action_rename).setVisible(false);
           }else{
        	       mMenu.findItem(R.id.action_rename).setVisible(true);
               mMenu.findItem(R.id.action_rename).setEnabled(true);
        	}
     }

    /**
     * Like the ringtone items, "Set picture as" shows only for an "image/" MIME type.
     */
    private void prepareMenuItemSetPicture(FileInfo fileInfo){
        if ((fileInfo == null) || TextUtils.isEmpty(fileInfo.filePath)) {
            mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
            return;
        }
        if (MimeUtils.getMimeType(fileInfo.filePath).startsWith("image/")) {
            mMenu.findItem(R.id.action_set_picture_as).setVisible(true);
        }else{
            mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
        }
    }

	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		Log.d(TAG, "onCreateActionMode");
		Statistics.onEvent(mContext, "批量界面");
		mIsInActionMode = true;
        setupActionbarOneline(true);
		// Stored for the private menu helpers and FavoriteAsyncTask, which use mMenu rather than
		// the menu passed to onPrepareActionMode.
		mMenu =menu;
		MenuInflater inflater = ((Activity) mContext).getMenuInflater();
		inflater.inflate(R.menu.operation_menu_light, menu);
		return true;
	}

	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Three cases: none selected disables or hides everything, one selected enables the
        // per-file items, several selected keep only bulk actions, with rename and info disabled.
        int count = getCheckedItemCount();
        Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG, "Selected number: " + count + " [" + checkedItems + "]");

        if (count == 0) {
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
        } else if (count == 1) {
            menu.findItem(R.id.action_delete).setEnabled(true);
            menu.findItem(R.id.action_copy).setEnabled(true);
            menu.findItem(R.id.action_move).setEnabled(true);
            menu.findItem(R.id.action_favorite).setEnabled(true);
            menu.findItem(R.id.action_info).setEnabled(true);
            FileInfo fileInfo = null;
            // With exactly one id the loop runs once and leaves that row's FileInfo. It runs on
            // the main thread, so getFileInfo reads directly.
            for (Long i : checkedItems) {
                fileInfo = getFileInfo(i.intValue());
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
	 * Calls setHasEmbeddedTabs by reflection. getDeclaredMethod only finds a method declared on
	 * the bar's own runtime class, not an inherited one. Any failure is logged and the bar is left
	 * as it was.
	 */
	private void setupActionbarOneline(boolean bOneLine) {
        AmigoActionBar acttionBar = ((AmigoActivity) mContext).getAmigoActionBar();
        try {
            Method setEmebddedTabslineMethod = acttionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            setEmebddedTabslineMethod.setAccessible(true);
            setEmebddedTabslineMethod.invoke(acttionBar, bOneLine);
        } catch (Exception e) {
            Log.e(TAG, "Exception.", e);
        }
    }

	/**
	 * The selection is handed to the helper first, then the mode is finished right away; the
	 * helper's task keeps running after the action mode is gone.
	 */
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		Log.d(TAG, "onActionItemClicked.Title: " + item.getTitle());

		handleActionItemClickedHelper.onActionItemClicked(item, getCheckedItems());

		finishActionMode();
		return true;
	}

	/**
	 * Clears the flag, restores the action bar's tab layout and invalidates the options menu. It
	 * then refreshes every watcher once and empties the list before the superclass teardown.
	 */
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		Log.d(TAG, "onDestroyActionMode");
		mIsInActionMode = false;
        setupActionbarOneline(false);
		((AmigoActivity) mContext).invalidateOptionsMenu();
		for (BaseFragment each: watcherList) {
			each.refreshUI();
		}
		watcherList.clear();

		super.onDestroyActionMode(mode);
	}
}
