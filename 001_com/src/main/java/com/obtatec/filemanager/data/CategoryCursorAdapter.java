/*
 * Lets the user select rows of a category file list and run batch operations on them through the
 * action mode. A subclass supplies row views through newViewImpl. onCreateActionMode inflates
 * operation_menu_light and keeps the menu. onPrepareActionMode enables or hides items by how many
 * rows are checked, reads rows into FileInfo through getFileInfo, and starts FavoriteAsyncTask to
 * set the favorite title from mFavoriteList, which changeCursor reloads from the favorites
 * database. A clicked item goes to HandleActionItemClickedHelper, which reads the checked rows on
 * the UI thread and passes them to dispatch for the matching IActionModeMenuCallback call.
 * Fragments added by addWatcher get refreshUI when the action mode ends, and the list is then
 * emptied.
 */
package com.obtatec.filemanager.data;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obtatec.filemanager.BaseFragment;
import com.obtatec.filemanager.EditUtility;
import com.obtatec.filemanager.FavoriteDatabaseHelper;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.IActionModeMenuCallback;
import com.obtatec.filemanager.MimeUtils;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.SecretManager;
import com.obtatec.filemanager.Util;
import com.obtatec.filemanager.utils.LogUtil;
import com.obtatec.filemanager.utils.Statistics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cursor adapter of the category list.
 */
public abstract class CategoryCursorAdapter extends AmigoMultiChoiceCursorAdapter {
    private static final String TAG = "FileManager_CategoryCursorAdapter";
    private Context mContext;
    private Cursor mCursor;
    private boolean mIsInActionMode;
    /**
     * Cache of FileInfo keyed by cursor position, filled by getAllFiles and emptied in
     * changeCursor because positions only hold for one cursor; rows that getFileInfo cannot read
     * get no entry.
     */
    private ConcurrentHashMap<Integer, FileInfo> mFileNameMap = new ConcurrentHashMap<Integer, FileInfo>();
    private IActionModeMenuCallback mActionModeMenuCallback;
    /**
     * Set in onCreateActionMode; the init/prepare helpers and FavoriteAsyncTask.onPostExecute
     * dereference it, so they may only run after the action mode was created.
     */
    private Menu mMenu;
    /**
     * Paths of favorite files, taken from column 2 of the favorites query; refreshed only in
     * changeCursor.
     */
    private ArrayList<String> mFavoriteList;
    /**
     * Fragments to refresh once when the current action mode ends; onDestroyActionMode empties the
     * list afterwards.
     */
    private List<BaseFragment> watcherList = new ArrayList<BaseFragment>();
    private HandleActionItemClickedHelper handleActionItemClickedHelper;
    /**
     * Latest favorite-state task; a running one is cancelled before a new one starts, so only the
     * newest selection sets the favorite title.
     */
    AsyncTask<Set<Long>, Void, Boolean> favoriteTask;

    public CategoryCursorAdapter(Bundle savedInstanceState, Context context, Cursor c,
            IActionModeMenuCallback actionModeMenuCallback) {
        super(savedInstanceState, context, c, false);
        mContext = context;
        mActionModeMenuCallback = actionModeMenuCallback;
        mFavoriteList = new ArrayList<String>();
        handleActionItemClickedHelper = new HandleActionItemClickedHelper();
    }

    /**
     * Builds a FileInfo directly from the cursor row at the given position, for rows that
     * could not be resolved to a file.
     * 
     * @param pos The row position.
     * @return The FileInfo built from the row.
     */
    private FileInfo createFakeFileInfo(int pos) {
        // getItem moves the adapter cursor to pos and returns it. Columns read: 0 id, 1 path, 2
        // size, 3 modified date. A failing read is logged and the partly filled info is still
        // returned, so the caller never gets null.
        Cursor cursor = (Cursor) getItem(pos);
        FileInfo info = new FileInfo();
        try {
            info.dbId = cursor.getLong(0);
            info.filePath = cursor.getString(1);
            info.fileName = Util.getNameFromFilepath(info.filePath);
            info.fileSize = cursor.getLong(2);
            info.modifiedDate = cursor.getLong(3);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return info;
    }

    /**
     * Empties the list first, so a null cursor or a failed query leaves no favorites rather than
     * stale ones; the cursor and the helper are closed in finally on every path.
     */
    private void getAllFavoriteFromDB() {
        mFavoriteList.clear();
        FavoriteDatabaseHelper favoriteDatabaseHelper = new FavoriteDatabaseHelper(mContext, null);
        Cursor favoriteCursor = favoriteDatabaseHelper.query();

        try {
            if (favoriteCursor != null) {
                while (favoriteCursor.moveToNext()) {
                    String filePath = favoriteCursor.getString(2);
                    mFavoriteList.add(filePath);
                }
            } else {
                Log.e(TAG, "cursor == null.");
            }
        } catch (Exception e) {
            Log.e(TAG, "queryAllOfPicture-exception.", e);
        } finally {
            if (favoriteCursor != null) {
                favoriteCursor.close();
            }
            favoriteDatabaseHelper.close();
        }
    }

    /**
     * Get FileInfo from Cursor object, so we have to move the mCursor to a valid position before
     * calling this function. So when are you going to operate activities, plz remember to move
     * toPosition at first or you will get exceptions.
     * 
     * @param cursor The cursor.
     * @return The FileInfo object.
     */
    private FileInfo getFileInfo(Cursor cursor) {
        // Resolves the path in column 1 through Util.GetFileInfo and then copies the row id from
        // column 0 into dbId. Returns null for a null or empty cursor, an unresolvable path, or
        // any exception.
        FileInfo info = null;
        try {
            if (cursor != null && 0 != cursor.getCount()) {
                info = Util.GetFileInfo(cursor.getString(1));
            }
            if (info != null) {
                info.dbId = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "Bad things happen: " + e.getMessage());
        }
        return info;
    }

    private void initCompressedMenuItem(boolean isInit) {
        mMenu.findItem(R.id.action_compress).setEnabled(isInit);
    }

    private void initEncryptMenuItem(boolean isInit) {
        // The encrypt item is shown only when SecretManager reports security support; otherwise it
        // is hidden whatever isInit is.
        if (SecretManager.getInstance().isSupportSecurity()) {
            mMenu.findItem(R.id.action_encrypt).setVisible(true);
            mMenu.findItem(R.id.action_encrypt).setEnabled(isInit);
        } else {
            mMenu.findItem(R.id.action_encrypt).setVisible(false);
        }
    }

    private void prepareMenuFavorite() {
        mMenu.findItem(R.id.action_favorite).setEnabled(true);
        Set<Long> selectedItems = getCheckedItems();
        // Stops a check still running for an older selection so its late result cannot overwrite
        // the title.
        if (favoriteTask != null && favoriteTask.getStatus() == AsyncTask.Status.RUNNING) {
            favoriteTask.cancel(true);
            favoriteTask = null;
        }
        // The set goes to the constructor, which reads FileInfos on this thread, and also as the
        // execute parameter, whose size doInBackground compares against.
        favoriteTask = new FavoriteAsyncTask(selectedItems)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        selectedItems);
    }

    /**
     * Called only for a single selection. A null info shows rename disabled, a built-in resource
     * hides it, and any other file shows it enabled.
     */
    private void prepareMenuItemRename(FileInfo fileInfo) {
        // When RENAME is selected, only one file will be selected.
        if (null == fileInfo) {
            mMenu.findItem(R.id.action_rename).setVisible(true);
            mMenu.findItem(R.id.action_rename).setEnabled(false);
        } else if (EditUtility.isBuiltInResource(fileInfo.filePath)) {
            // inner memory file cannot be rename.
            mMenu.findItem(R.id.action_rename).setVisible(false);
        } else {
            mMenu.findItem(R.id.action_rename).setVisible(true);
            mMenu.findItem(R.id.action_rename).setEnabled(true);
        }
    }

    /**
     * Audio is decided by the MIME type from the path starting with "audio/"; any other case hides
     * both ringtone items.
     */
    private void prepareMenuItemRingtone(FileInfo fileInfo) {
        // Only handle the situation that only one audio file is selected.
        if (fileInfo != null && !TextUtils.isEmpty(fileInfo.filePath)
                && MimeUtils.getMimeType(fileInfo.filePath).startsWith("audio/")) {
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(true);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(true);
        } else {
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
        }
    }

    private void prepareMenuItemSend(Set<Long> selectedItems) {
        mMenu.findItem(R.id.action_send).setEnabled(true);
    }

    /**
     * Same rule as the ringtone items, with the "image/" prefix.
     */
    private void prepareMenuItemSetPicture(FileInfo fileInfo) {
        // Only handle the situation that only one image file is selected.
        if (fileInfo != null && !TextUtils.isEmpty(fileInfo.filePath)
                && MimeUtils.getMimeType(fileInfo.filePath).startsWith("image/")) {
            mMenu.findItem(R.id.action_set_picture_as).setVisible(true);
        } else {
            mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
        }
    }

    private void setupActionbarOneline(boolean isInActionMode) {
        // mContext must be an AmigoActivity, or this cast throws.
        AmigoActionBar actionbar = ((AmigoActivity) mContext).getAmigoActionBar();
        // The method is not public, so it is called through reflection.
        try {
            // getDeclaredMethod looks only at methods declared on the runtime class itself. If the
            // lookup or the call fails, the error is logged and the action mode goes on without
            // the change.
            Method setHasEmbeddedTabs = actionbar.getClass().getDeclaredMethod(
                    "setHasEmbeddedTabs", boolean.class);
            setHasEmbeddedTabs.setAccessible(true);
            setHasEmbeddedTabs.invoke(actionbar, isInActionMode);
        } catch (Exception exception) {
            Log.e(TAG, "Exception.", exception);
        }
    }

    public void addWatcher(BaseFragment baseFragment) {
        watcherList.add(baseFragment);
    }

    public void bindViewImpl(View view, Context context, Cursor cursor) {
        // save the mCursor variable.
        mCursor = cursor;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Reload favorites and drop the cached file infos.
        getAllFavoriteFromDB();
        // Cached infos belong to positions of the old cursor, so they must go before the swap; the
        // favorites are reloaded first so later favorite checks see current data.
        mFileNameMap.clear();
        super.changeCursor(cursor);
    }

    /**
     * Get all files in current mCursor.
     * 
     * @return All files in current mCursor.
     */
    public Collection<FileInfo> getAllFiles() {

        // Fast path when every position is cached, e.g. 10 rows and 10 entries. Rows that cannot
        // be read never get an entry, so with such rows each call rescans the cursor.
        if (mFileNameMap.size() == getCount()) {
            return mFileNameMap.values();
        }

        Cursor cursor = getCursor();
        try {
            // This moves the shared adapter cursor and leaves it past the last row. A null cursor
            // throws here; the catch logs it and the current cache values are returned.
            if (cursor.moveToFirst()) {
                do {
                    Integer key = cursor.getPosition();
                    if (!mFileNameMap.containsKey(key)) {
                        FileInfo info = getFileInfo(cursor);
                        if (info != null) {
                            mFileNameMap.put(key, info);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "getAllFiles: exception = " + e);
        }

        // The returned collection is the map's live values view, so it changes when the cache is
        // later filled or cleared.
        return mFileNameMap.values();
    }

    /**
     * Create new view descendant.
     * 
     * @param context The context.
     * @param cursor The cursor.
     * @param parent Parent view.
     * @return The newest view.
     */
    public abstract View newViewImpl(Context context, Cursor cursor, ViewGroup parent);

    public boolean ismIsInActionMode() {
        return mIsInActionMode;
    }

    public void leaveActionMode() {
        if (mIsInActionMode) {
            finishActionMode();
        }
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.Title: " + item.getTitle());
        // executeOnExecutor runs the helper task's onPreExecute on this thread, so the checked
        // rows are read before finishActionMode runs on the next line.
        handleActionItemClickedHelper.onActionItemClicked(item, getCheckedItems());
        finishActionMode();
        return true;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Log.d(TAG, "onCreateActionMode");
        Statistics.onEvent(mContext, "批量界面");
        // The flag and the stored menu must be set before onPrepareActionMode runs, because the
        // menu helpers use mMenu.
        mIsInActionMode = true;
        setupActionbarOneline(true);
        mMenu = menu;
        ((Activity) mContext).getMenuInflater().inflate(R.menu.operation_menu_light, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Log.d(TAG, "onDestroyActionMode");
        mIsInActionMode = false;
        setupActionbarOneline(false);
        ((AmigoActivity) mContext).invalidateOptionsMenu();
        // Each watcher is refreshed once and then dropped, so a fragment must call addWatcher
        // again for every new action mode.
        for (BaseFragment watcher : watcherList) {
            watcher.refreshUI();
        }
        watcherList.clear();

        super.onDestroyActionMode(mode);
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int checkedItemCount = getCheckedItemCount();
        Set<Long> selectedItems = getCheckedItems();
        Log.d(TAG, "Selected number: " + checkedItemCount + " [" + selectedItems + "]");
        // The branches write to the menu argument directly, but the helpers write to mMenu; both
        // are expected to be the same menu kept in onCreateActionMode.
        if (0 == checkedItemCount) {
            // All items are disabled.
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
        } else if (1 == checkedItemCount) {
            // The following items are enabled.
            menu.findItem(R.id.action_delete).setEnabled(true);
            menu.findItem(R.id.action_copy).setEnabled(true);
            menu.findItem(R.id.action_move).setEnabled(true);
            menu.findItem(R.id.action_favorite).setEnabled(true);
            menu.findItem(R.id.action_info).setEnabled(true);
            // Special handing for single selection.
            // When only one file is seleted, then you are available to set
            // audio selected as ring tone, or set image selected as picture.
            FileInfo fileInfo = null;
            // Checked ids are used as cursor positions. With one checked item, the loop leaves
            // fileInfo as that item, or null if its row cannot be read.
            for (long id : selectedItems) {
                fileInfo = getFileInfo((int) id);
            }
            // Enables favorite and starts the async check that decides whether its title reads
            // favorite or unfavorite.
            prepareMenuFavorite();
            prepareMenuItemSend(selectedItems);
            initEncryptMenuItem(true);
            initCompressedMenuItem(true);
            prepareMenuItemRingtone(fileInfo);
            prepareMenuItemRename(fileInfo);
            prepareMenuItemSetPicture(fileInfo);
        } else {
            // The following items are enabled.
            menu.findItem(R.id.action_delete).setEnabled(true);
            menu.findItem(R.id.action_copy).setEnabled(true);
            menu.findItem(R.id.action_move).setEnabled(true);

            prepareMenuItemSend(selectedItems);
            // When 2 or more files are selected, then you are not available to set
            // audio selected as ring tone, or set image selected as picture.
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

    public void removeWatcher(BaseFragment baseFragment) {
        watcherList.remove(baseFragment);
    }

    protected void updateFileInfoFavoriteState(FileInfo fileInfo) {
        Log.d(TAG, "updateFileInfoFavoriteState: " + fileInfo.filePath);
        // Only ever sets the flag to true, so an info already marked favorite stays marked.
        if (mFavoriteList.contains(fileInfo.filePath)) {
            Log.d(TAG, "updateFileInfoFavoriteState2: ");
            fileInfo.setFavorite(true);
        }
    }

    /**
     * Get FileInfo at given position.
     * 
     * @param position The given position.
     * @return The FileInfo object.
     */
    public FileInfo getFileInfo(int position) {
        // Moves the shared cursor to position; callers must stay on the UI thread, where the list
        // also moves it.
        Cursor cursor = (Cursor) getItem(position);
        return getFileInfo(cursor);
    }

    /**
     * Decides the favorite item's title for the current selection: the result is true while at
     * least one selected file is not a favorite.
     */
    private class FavoriteAsyncTask extends
            AsyncTask<Set<Long>, Void, Boolean> {
        // Resolved on the creating (UI) thread, so the shared adapter cursor is not moved from
        // the background.
        private final ArrayList<FileInfo> mSelectedInfos = new ArrayList<FileInfo>();

        FavoriteAsyncTask(Set<Long> selectedItems) {
            for (long id : selectedItems) {
                mSelectedInfos.add(getFileInfo((int) id));
            }
        }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "onCancelled.");
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(Set<Long>... params) {
            Log.d(TAG, "doInBackground");
            Set<Long> selectedItems = params[0];
            int favCount = 0;
            // Null infos and empty paths count as not favorite. After a cancel, onCancelled runs
            // instead of onPostExecute, so a partial count never sets the title.
            for (FileInfo fileInfo : mSelectedInfos) {
                if (isCancelled()) {
                    break;
                }
                if (fileInfo != null) {
                    if (!TextUtils.isEmpty(fileInfo.filePath)
                            && mFavoriteList.contains(fileInfo.filePath)) {
                        favCount += 1;
                    }
                }
            }
            // Example: 3 selected with 2 favorites gives true and the favorite title; 3 of 3 gives
            // false and the unfavorite title.
            return favCount >= selectedItems.size() ? false : true;
        }

        @Override
        protected void onPostExecute(Boolean isFavorite) {
            Log.d(TAG, "onPostExecute:" + isFavorite);
            if (isFavorite) {
                mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_favorite);
            } else {
                mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_unfavorite);
            }
            ((AmigoActivity)mContext).getAmigoActionBar().updateActionMode();
            super.onPostExecute(isFavorite);
        }
    }

    /** Hands the files to the callback's operation for a menu item of operation_menu_light. */
    static void dispatch(IActionModeMenuCallback callback, int id, List<FileInfo> files) {
        if (id == R.id.action_copy) {
            callback.copyFiles(files);
        } else if (id == R.id.action_move) {
            callback.moveFiles(files);
        } else if (id == R.id.action_delete) {
            callback.deleteFiles(files);
        } else if (id == R.id.action_send) {
            callback.shareFiles(files);
        } else if (id == R.id.action_rename) {
            callback.renameFile(files);
        } else if (id == R.id.action_favorite) {
            callback.favoriteFiles(files);
        } else if (id == R.id.action_info) {
            callback.showFileDetail(files);
        } else if (id == R.id.action_encrypt) {
            callback.encryptFiles(files);
        } else if (id == R.id.action_compress) {
            callback.compressFiles(files);
        } else if (id == R.id.action_set_incoming_call_bell) {
            callback.setIncomingCallRingTone(files);
        } else if (id == R.id.action_set_message_bell) {
            callback.setMessageRingTone(files);
        } else if (id == R.id.action_set_picture_as) {
            callback.setPictureAs(files);
        }
    }

    /**
     * Allows one click-handling task at a time: while state is STATE_WORKING, further clicks are
     * dropped.
     */
    private class HandleActionItemClickedHelper {

        public static final byte STATE_IDLE = 0;
        public static final byte STATE_WORKING = 1;

        private static final String TAG = "FileManager_HandleActionItemClickedHelper";

        private byte state = STATE_IDLE;

        private byte getState() {
            return state;
        }

        private boolean isWorking() {
            return getState() == STATE_WORKING;
        }

        private void setState(byte state) {
            this.state = state;
        }

        public void onActionItemClicked(MenuItem item, Set<Long> copyCheckItems) {
            if (isWorking()) {
                Log.d(TAG, "task is woring, return.");
                return;
            }
            LogUtil.d(TAG,"onActionItemClicked, item: ", String.valueOf(item.getTitle()));
            // onPreExecute runs inside executeOnExecutor on the calling thread, so the state
            // becomes STATE_WORKING before this method returns.
            new HandleAsyncTask(item, copyCheckItems).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private class HandleAsyncTask extends AsyncTask<Integer, Integer, ArrayList<FileInfo>> {

            private MenuItem menuItem;
            private Set<Long> checkedItems;
            private ArrayList<FileInfo> resolvedItems;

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
                // The rows are read here on the UI thread, where the list also moves the cursor.
                resolvedItems = collectSelectedItems();
            }

            @Override
            protected ArrayList<FileInfo> doInBackground(Integer... index) {
                // The rows were already read in onPreExecute, so the background step only returns
                // that list.
                return resolvedItems;
            }

            private ArrayList<FileInfo> collectSelectedItems() {
                Log.d(TAG, "doInBackground begin.");
                ArrayList<FileInfo> selectedItems = new ArrayList<FileInfo>();
                Log.d(TAG, "checkedItems : " + checkedItems);
                Long[] checkedArray = checkedItems.toArray(new Long[checkedItems.size()]);
                // Sorted ascending so files reach the callback in list order, e.g. checked {7, 2,
                // 5} gives positions 2, 5, 7.
                Arrays.sort(checkedArray);
                for (Long key : checkedArray) {
                    FileInfo fileInfo = getFileInfo(key.intValue());
                    if (fileInfo != null) {
                        selectedItems.add(fileInfo);
                    } else {
                        // For delete, rows that getFileInfo cannot read are still added, built
                        // from the raw cursor columns and marked selected; other actions skip them
                        // with a log entry.
                        if (menuItem.getItemId() == R.id.action_delete) {
                            fileInfo = createFakeFileInfo(key.intValue());
                            fileInfo.selected = true;
                            selectedItems.add(fileInfo);
                        } else {
                            Log.e(TAG, "fileInfo == null.");
                        }
                    }
                }
                Log.d(TAG, "doInBackground end.");
                return selectedItems;
            }

            @Override
            protected void onPostExecute(final ArrayList<FileInfo> selectedItems) {
                Log.d(TAG, "onPostExecute.");
                // Reset before dispatch, so the callback can start another action without its
                // click being dropped.
                setState(STATE_IDLE);
                dispatch(mActionModeMenuCallback, menuItem.getItemId(), selectedItems);
            }
        }
    }
}
