/*
 * Drives a multi-choice action mode over cursor rows of files. Starting the mode inflates the
 * operation menu, and each preparation pass enables, hides or retitles menu items from the number
 * of checked rows and, for one row, from that file's type. A row becomes a FileInfo from column 0,
 * an id, and column 1, a path. Favorite paths are reloaded from FavoriteDatabaseHelper on each
 * cursor change, and a background task compares the selection with them to label the favorite
 * item. A clicked item hands the checked ids, used as positions, to a helper task that builds
 * FileInfo objects off the main thread, and ending the mode refreshes every registered watcher
 * fragment and then drops it.
 */
package com.huawei.wingman.lwsv.data;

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

import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.vivo.wingman.lwsv.filemanager.BaseFragment;
import com.vivo.wingman.lwsv.filemanager.EditUtility;
import com.vivo.wingman.lwsv.filemanager.FavoriteDatabaseHelper;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.IActionModeMenuCallback;
import com.vivo.wingman.lwsv.filemanager.MimeUtils;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.SecretManager;
import com.vivo.wingman.lwsv.filemanager.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses supply row views through newViewImpl. The context passed in must be an Activity that
 * is also an AmigoActivity, because the action mode code casts it to both.
 */
public abstract class CategoryCursorAdapter extends AmigoMultiChoiceCursorAdapter {

    private static final String TAG = "FileManager_CategoryCursorAdapter";

    private Context mContext;
    /**
     * Menu of the current action mode, set in onCreateActionMode. Every prepare and init helper
     * writes through it, so none of them may run before the mode has been created.
     */
    private Menu mMenu;
    /**
     * True from onCreateActionMode until onDestroyActionMode; leaveActionMode reads it so that
     * finishActionMode is only called while a mode is open.
     */
    private boolean mIsInActionMode;

    private IActionModeMenuCallback mActionModeMenuCallback;
    /**
     * Paths of favorite files, rebuilt by getAllFavoriteFromDB on every changeCursor.
     * FavoriteAsyncTask reads it on a worker thread and updateFileInfoFavoriteState reads it for
     * single rows.
     */
    private ArrayList<String> mFavoriteList;
    private Cursor mCursor;

    /**
     * The most recent favorite-labelling task. prepareMenuFavorite cancels it if it is still
     * running before it starts a new one.
     */
    AsyncTask<Set<Long>, Void, Boolean> favoriteTask;

    /**
     * Cache from cursor position to FileInfo, filled by getAllFiles. It is cleared in changeCursor
     * so that a position never maps to a row of the old cursor.
     */
    private ConcurrentHashMap<Integer, FileInfo> mFileNameMap = new ConcurrentHashMap<Integer, FileInfo>();
    /**
     * Fragments refreshed when the action mode ends. The list is emptied at that point, so a
     * fragment must register again for each new mode.
     */
    private List<BaseFragment> watcherList = new ArrayList<BaseFragment>();
    private HandleActionItemClickedHelper handleActionItemClickedHelper;

    public CategoryCursorAdapter(Bundle savedInstanceState, Context context, Cursor c, IActionModeMenuCallback actionModeMenuCallback) {
        super(savedInstanceState, context, c, false);
        mContext = context;
        mActionModeMenuCallback = actionModeMenuCallback;
        mFavoriteList = new ArrayList<String>();
        handleActionItemClickedHelper = new HandleActionItemClickedHelper();
    }

    abstract public View newViewImpl(Context context, Cursor cursor, ViewGroup parent);

    public void bindViewImpl(View view, Context context, Cursor cursor) {
        mCursor = cursor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Locks on the adapter, the same lock that getFileInfo(int) and createFakeFileInfo hold.
        // Row binding and the background tasks' calls to getItem on the shared cursor therefore
        // run one at a time.
        synchronized (this) {
            return super.getView(position, convertView, parent);
        }
    }


    @Override
    public void changeCursor(Cursor cursor) {
        // Favorites are reloaded before the swap so the new rows are checked against current data.
        // The position cache is cleared because positions of the old cursor mean nothing in the
        // new one.
        getAllFavoriteFromDB();
        mFileNameMap.clear();
        super.changeCursor(cursor);
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Log.d(TAG, "onCreateActionMode");
        Statistics.onEvent(mContext, "批量界面");
        mIsInActionMode = true;
        // Switches the action bar into one-line mode while the selection mode is active;
        // onDestroyActionMode switches it back.
        setupActionbarOneline(true);
        mMenu = menu;
        MenuInflater inflater = ((Activity)mContext).getMenuInflater();
        inflater.inflate(R.menu.operation_menu_light, menu);

        return true;
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked.Title: " + item.getTitle());
        // The helper only starts an async task, so finishActionMode runs before that task is done.
        // The checked set is read before the mode is finished.
        handleActionItemClickedHelper.onActionItemClicked(item, getCheckedItems());
        finishActionMode();
        return true;
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int cnt = getCheckedItemCount();
        Set<Long> checkedItems = getCheckedItems();
        Log.d(TAG, "Selected number: " + cnt + " [" + checkedItems + "]");

        // Three cases follow. With nothing checked, every operation is disabled and the items that
        // depend on one file's type are hidden.
        if (cnt  == 0) {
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

        }
        else if(cnt == 1)
        {
            menu.findItem(R.id.action_delete).setEnabled(true);
            menu.findItem(R.id.action_copy).setEnabled(true);
            menu.findItem(R.id.action_move).setEnabled(true);
            menu.findItem(R.id.action_favorite).setEnabled(true);
            menu.findItem(R.id.action_info).setEnabled(true);

            FileInfo file = null;
            // The set holds exactly one id here, so the loop just takes out that single id.
            for (Long id : checkedItems) {
                file = getFileInfo(id.intValue());
            }
            // Enables the favorite item now; its title is settled later, when FavoriteAsyncTask
            // finishes.
            prepareMenuFavorite();
            prepareMenuItemSend(checkedItems);
            initEncryptMenuItem(true);
            initCompressedMenuItem(true);
            prepareMenuItemRingtone(file);
            prepareMenuItemRename(file);
            prepareMenuItemSetPicture(file);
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

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Log.d(TAG, "onDestroyActionMode");
        mIsInActionMode = false;
        setupActionbarOneline(false);
        ((AmigoActivity)mContext).invalidateOptionsMenu();

        // Watchers are refreshed after the action bar is restored, then forgotten until they
        // register again.
        for (BaseFragment watcher : watcherList) {
            watcher.refreshUI();
        }
        watcherList.clear();

        super.onDestroyActionMode(mode);
    }

    public boolean ismIsInActionMode() {
        return mIsInActionMode;
    }

    public void leaveActionMode(){
        if (mIsInActionMode) {
            finishActionMode();
        }
    }

    /**
     * Passes isOneline as the embedded-tabs flag of the action bar. If the method cannot be found
     * or invoked, the error is only logged and the action bar stays as it was.
     */
    private void setupActionbarOneline(boolean isOneline){
        AmigoActionBar actionBar = ((AmigoActivity) mContext).getAmigoActionBar();

        // setHasEmbeddedTabs is not public, so it is invoked reflectively
        try {
            Method m = actionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            m.setAccessible(true);
            m.invoke(actionBar, isOneline);
        }  catch (Exception e) {
            Log.e(TAG, "Exception.", e);
        }

    }

    /**
     * Called only when at least one row is checked, and enables send whatever that selection
     * holds.
     */
    private void prepareMenuItemSend(Set<Long> checkedItems) {
        mMenu.findItem(R.id.action_send).setEnabled(true);
    }

    /**
     * Shows "set picture as" only for a non-empty path whose MIME type begins with "image/", for
     * example "image/png".
     */
    private void prepareMenuItemSetPicture(FileInfo file) {
        if (file != null && !TextUtils.isEmpty(file.filePath)
                && MimeUtils.getMimeType(file.filePath).startsWith("image/")) {
            mMenu.findItem(R.id.action_set_picture_as).setVisible(true);
        } else {
            mMenu.findItem(R.id.action_set_picture_as).setVisible(false);
        }
    }

    private void initCompressedMenuItem(boolean enable) {
        mMenu.findItem(R.id.action_compress).setEnabled(enable);

    }

    /**
     * The encrypt item is visible only when SecretManager reports security support. The enable
     * flag applies only in that case; otherwise the item is hidden whatever the flag says.
     */
    private void initEncryptMenuItem(boolean enable) {

        if (SecretManager.getInstance().isSupportSecurity()) {
            mMenu.findItem(R.id.action_encrypt).setVisible(true);
            mMenu.findItem(R.id.action_encrypt).setEnabled(enable);

        } else {
            mMenu.findItem(R.id.action_encrypt).setVisible(false);
        }
    }

    /**
     * Both ringtone items appear only for a single file whose MIME type begins with "audio/", for
     * example "audio/mpeg".
     */
    private void prepareMenuItemRingtone(FileInfo file) {
        if (file != null
                && !TextUtils.isEmpty(file.filePath)
                && MimeUtils.getMimeType(file.filePath).startsWith("audio/")) {
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(true);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(true);
        }else {
            mMenu.findItem(R.id.action_set_incoming_call_bell).setVisible(false);
            mMenu.findItem(R.id.action_set_message_bell).setVisible(false);
        }

    }

    private void prepareMenuFavorite() {

        mMenu.findItem(R.id.action_favorite).setEnabled(true);

        Set<Long> checkedItems = getCheckedItems();

        // Only a task still in RUNNING state is cancelled, with interruption allowed. A finished
        // task is just replaced.
        if(favoriteTask != null && favoriteTask.getStatus() == AsyncTask.Status.RUNNING){
            favoriteTask.cancel(true);
            favoriteTask = null;
        }

        favoriteTask = new FavoriteAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, checkedItems);

    }

    /**
     * Decides off the main thread whether the favorite item should read favorite or unfavorite,
     * then sets that title on the main thread.
     */
    private class FavoriteAsyncTask extends AsyncTask<Set<Long>, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Set<Long>... params) {
            Log.d(TAG, "doInBackground");
            Set<Long> checkedItems = params[0];
            FileInfo file = null;
            int cnt = 0;
            for (Long id : checkedItems) {
                // A cancelled task stops counting early. AsyncTask then calls onCancelled instead
                // of onPostExecute, so a partial count never sets the title.
                if (isCancelled()) {
                    break;
                }
                file = getFileInfo(id.intValue());
                if (file != null
                        && !TextUtils.isEmpty(file.filePath)
                        && mFavoriteList.contains(file.filePath)) {
                    cnt ++;
                }
            }
            // True when at least one checked row is not a known favorite. For example, 2 favorites
            // among 3 checked gives 2 < 3, true, and the title becomes favorite; 3 of 3 gives
            // false and the title becomes unfavorite. Rows without a FileInfo or a path count as
            // not favorite.
            return cnt < checkedItems.size(); // to favorite
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute:" + result);
            if (result) {
                mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_favorite);
            } else {
                mMenu.findItem(R.id.action_favorite).setTitle(R.string.operation_unfavorite);

            }
            ((AmigoActivity) mContext).getAmigoActionBar().updateActionMode();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "onCancelled.");
            super.onCancelled();
        }
    }

    /**
     * Rebuilds mFavoriteList from the favorites table, taking the path from column 2. If the query
     * returns null or fails part way, the list stays empty or partly filled and the error is only
     * logged. The cursor and the helper are closed in every case.
     */
    private void getAllFavoriteFromDB() {

        mFavoriteList.clear();

        FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(mContext, null);
        Cursor cursor = dbHelper.query();
        try {
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    String filePath = cursor.getString(2);
                    mFavoriteList.add(filePath);
                }
            } else {
                Log.e(TAG, "cursor == null.");
            }
        } catch (Exception e) {
            Log.e(TAG, "queryAllOfPicture-exception.", e);
        } finally {
            if(null != cursor){
                cursor.close();
            }
            dbHelper.close();
        }
    }


    /**
     * Only ever sets the flag to true; a FileInfo whose path is not in the list keeps the favorite
     * state it already had.
     */
    protected void updateFileInfoFavoriteState(FileInfo fileInfo) {
        Log.d(TAG, "updateFileInfoFavoriteState: " + fileInfo.filePath);
        if (mFavoriteList.contains(fileInfo.filePath)) {
            Log.d(TAG, "updateFileInfoFavoriteState2: ");
            fileInfo.setFavorite(true);
        }
    }


    /**
     * With no FileInfo, rename stays visible but disabled. For a built-in resource it is hidden,
     * and its enabled state is left as it was; otherwise it is visible and enabled.
     */
    private void prepareMenuItemRename(FileInfo file) {
        if (file == null) {
            mMenu.findItem(R.id.action_rename).setVisible(true);
            mMenu.findItem(R.id.action_rename).setEnabled(false);
            return;
        }

        if (EditUtility.isBuiltInResource(file.filePath)) {
            mMenu.findItem(R.id.action_rename).setVisible(false);


        } else {
            mMenu.findItem(R.id.action_rename).setVisible(true);
            mMenu.findItem(R.id.action_rename).setEnabled(true);
        }
    }

    /**
     * Reads the cursor's current row: the path from column 1 goes through Util.GetFileInfo, and
     * the id from column 0 is stored as dbId. Returns null for a null or empty cursor, when Util
     * returns null, or after any exception, which is logged.
     */
    private FileInfo getFileInfo(Cursor cursor) {
        FileInfo fileinfo = null;
        try {
            if(cursor == null || 0 == cursor.getCount()) {
                return null;
            }
            String filePath = cursor.getString(1);
            fileinfo = Util.GetFileInfo(filePath);
            if (fileinfo != null) {
                fileinfo.dbId = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "Bad things happen: " + e.getMessage());
        }
        return fileinfo;
    }


    /**
     * getItem returns the adapter's cursor positioned at pos. The lock keeps another thread from
     * moving that cursor before the row has been read.
     */
    public synchronized FileInfo getFileInfo(int pos) {
        Cursor cursor = (Cursor) getItem(pos);
        FileInfo fileInfo = getFileInfo(cursor);
        return fileInfo;
    }

    /**
     * If every row is already cached, the cached values come back without touching the cursor.
     * Otherwise the whole cursor is walked and only positions not yet cached are filled. A row
     * whose FileInfo is null is never cached, so later calls walk the cursor again. A null cursor
     * ends in the catch and returns whatever is cached.
     */
    public Collection<FileInfo> getAllFiles() {
        if (mFileNameMap.size() == getCount()) {
            return mFileNameMap.values();
        }

        Cursor cursor = getCursor();
        try {
            if (cursor.moveToFirst()) {
                do {
                    Integer position = cursor.getPosition();
                    if (!mFileNameMap.containsKey(position)) {
                        FileInfo fileInfo = getFileInfo(cursor);
                        if (fileInfo != null) {
                            mFileNameMap.put(position, fileInfo);
                        }
                    }
                } while(cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.e(TAG, "getAllFiles: exception = " + e);
        }
        return mFileNameMap.values();
    }

    /**
     * Builds a FileInfo straight from the row, without Util: column 0 id, 1 path, 2 size and 3
     * modified date, with the name taken from the path. If a column read fails, the fields read so
     * far are kept.
     */
    private synchronized FileInfo createFakeFileInfo(int position) {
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

    public void addWatcher(BaseFragment watcher) {
        watcherList.add(watcher);
    }

    public void removeWatcher(BaseFragment watcher) {
        watcherList.remove(watcher);
    }

    /**
     * Keeps a second click from starting another task while one is running. The state becomes
     * WORKING in onPreExecute, which runs on the calling thread before executeOnExecutor returns,
     * and goes back to IDLE when the task finishes or is cancelled.
     */
    private class HandleActionItemClickedHelper {
        private static final String TAG = "FileManager_HandleActionItemClickedHelper";

        public static final byte STATE_IDLE = 0;
        public static final byte STATE_WORKING = 1;

        private byte state = STATE_IDLE;

        private void setState(byte state) {
            this.state = state;
        }

        private byte getState() {
            return this.state;
        }

        private boolean isWorking() {
            if (getState() == STATE_WORKING) {
                return true;
            }
            return false;
        }

        public void onActionItemClicked(MenuItem item, Set<Long> checkedItems) {
            if (isWorking()) {
                Log.d(TAG, "task is woring, return.");
                return;
            }

            LogUtil.d(TAG, "onActionItemClicked, item: ", String.valueOf(item.getTitle()));

            // A new task is made for each click, because an AsyncTask can be executed only once.
            HandleAsyncTask task = new HandleAsyncTask(item, checkedItems);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        private class HandleAsyncTask extends AsyncTask<Integer, Integer, ArrayList<FileInfo>> {
            private MenuItem menuItem;
            private Set<Long> checkedItems;


            public HandleAsyncTask(MenuItem item, Set<Long> items) {
                this.menuItem = item;
                this.checkedItems = items;
            }

            @Override
            protected void onPreExecute() {
                Log.d(TAG, "onPreExecute.");
                setState(STATE_WORKING);
            }

            @Override
            protected ArrayList<FileInfo> doInBackground(Integer... params) {
                Log.d(TAG, "doInBackground begin.");
                ArrayList<FileInfo> selectionItems = new ArrayList<FileInfo>();
                Log.d(TAG, "checkedItems : " + checkedItems);
                // handle the checked positions in ascending order
                Long[] chkItems = checkedItems.toArray(new Long[checkedItems.size()]);
                Arrays.sort(chkItems);

                for (Long id : chkItems) {
                    FileInfo fileInfo = getFileInfo(id.intValue());
                    if (fileInfo != null) {
                        selectionItems.add(fileInfo);
                    } else if (menuItem.getItemId() == R.id.action_delete) {
                        // rows whose file info cannot be built are still
                        // deletable through a fake fileinfo taken from the cursor
                        fileInfo = createFakeFileInfo(id.intValue());
                        fileInfo.selected = true;
                        selectionItems.add(fileInfo);
                    } else {
                        Log.e(TAG, "fileInfo == null.");
                    }
                }
                Log.d(TAG, "doInBackground end.");
                return selectionItems;
            }

            @Override
            protected void onPostExecute(ArrayList<FileInfo> selectionItems) {
                Log.d(TAG, "onPostExecute." );
                // Returns the helper to IDLE so the next click is accepted; the built list is not
                // used here.
                setState(STATE_IDLE);
            }

            @Override
            protected void onCancelled() {
                // A cancelled task also returns the helper to IDLE, so clicks are not blocked for
                // good.
                Log.d(TAG, "onCancelled." );
                setState(STATE_IDLE);
            }
        }
    }
}
